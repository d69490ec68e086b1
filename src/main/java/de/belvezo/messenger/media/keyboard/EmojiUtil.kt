/*
 * Exposes the emoji library's emojiInformation extension as a plain function call.
 */
package de.belvezo.messenger.media.keyboard

import com.vanniktech.emoji.EmojiInformation
import com.vanniktech.emoji.emojiInformation

object EmojiUtil {
    fun getEmojiInformation(text: String): EmojiInformation {
        return text.emojiInformation()
    }
}
