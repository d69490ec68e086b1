/*
 * Sets up emoji input for chat screens: createPopup attaches a themed EmojiPopup to a root view
 * and edit text, and getEmojiInformation hands text to the library's emojiInformation extension.
 */
package de.belvezo.messenger.media.util

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiInformation
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.emojiInformation
import de.belvezo.messenger.media.R

object EmojiUtil {

    fun createPopup(rootView: View, emojiEditText: EmojiEditText, emojiButton: ImageView): EmojiPopup {
        // The colors start from the library's theme for this context, and only the primary and
        // secondary colors are replaced with the app's emoji colors.
        val theming = EmojiTheming.from(rootView.context).let {
            EmojiTheming(
                it.backgroundColor,
                ContextCompat.getColor(rootView.context, R.color.emoji_primary_color),
                ContextCompat.getColor(rootView.context, R.color.emoji_secondary_color),
                it.dividerColor,
                it.textColor,
                it.textSecondaryColor
            )
        }

        return EmojiPopup(
            rootView = rootView,
            editText = emojiEditText as EditText,
            theming = theming,
            onEmojiPopupShownListener = { emojiButton.setImageResource(R.drawable.keyboard) },
            onEmojiPopupDismissListener = { emojiButton.setImageResource(R.drawable.emoticon_happy_outline) }
        )
    }

    fun getEmojiInformation(text: String): EmojiInformation {
        return text.emojiInformation()
    }
}
