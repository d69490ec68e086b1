/*
 * Lets a fully transferred media message be played through a caller-supplied callback.
 */
package de.belvezo.messenger.command

import android.content.Context
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MessageStateUtil

class PlayCommand(context: Context) : AbstractCommand<Context, Message>(context) {

    private var playCallback: PlayCallback? = null

    override fun isEnabled(): Boolean {
        value?.let {
            val mimeType = it.mimeType

            // All three must hold: a callback is set, the file transfer is complete, and the type
            // is video, GIF or audio; for example, an audio message still transferring stays
            // disabled.
            if (playCallback != null && MessageStateUtil.isTransferComplete(it) && (
                        MimeType.isVideo(mimeType) || MimeType.isGif(mimeType) || MimeType.isAudio(
                            mimeType
                        ))
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Set message and play callback.
     *
     * @param value is the message with the related file.
     * @param playCallback is the callback.
     */
    fun setValue(value: Message?, playCallback: PlayCallback?) {
        super.value = value
        // Message and callback are replaced together, so passing a null callback disables the
        // command.
        this.playCallback = playCallback
    }

    override fun execute() {
        value?.let {
            // Does nothing unless both a message and a callback are set.
            playCallback?.play(it)
        }
    }
}
