/*
 * Shows a GIF attachment: bind sizes the row and loads the downloaded file into gifDrawable,
 * stopped on its first frame, or a thumbnail when the file is absent. Tapping the play view calls
 * play, which restarts the drawable and hides the controls, and an animation listener shows them
 * again after the last loop. gifDrawable is recycled and replaced on every bind, so play acts on
 * the most recently bound message.
 */
package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.command.PlayCallback
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Message.State
import de.belvezo.messenger.util.MessageStateUtil
import de.belvezo.messenger.util.ToastUtil
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class GifRow(
    context: Context,
    itemView: View,
    messageAdapter: MessageAdapter,
) : AttachmentRow(context, itemView, messageAdapter), PlayCallback {

    private val imageView: GifImageView = itemView.findViewById(R.id.image_view)
    private val playView: TextView = itemView.findViewById(R.id.play_view)

    private var gifDrawable: GifDrawable? = null

    /**
     * Loop limit copied into each new GifDrawable and also read by the animation listener to
     * detect the final loop.
     */
    private var loopCount: Int = 5

    override fun bind(message: Message) {
        super.bind(message)

        bubbleCard.setBackgroundColor(context.getColor(android.R.color.transparent))

        actionContent.visibility = View.GONE
        playView.visibility = View.GONE

        // A new listener per bind captures the current message and replaces the one left from an
        // earlier binding of this reused row.
        playView.setOnClickListener(PlayGifListener(message))

        val white = ContextCompat.getColor(context, R.color.white)
        stateImageView.setColorFilter(white)
        timestampView.setTextColor(white)

        // Fallback size of 200 dp square, kept when neither the GIF nor a thumbnail yields
        // dimensions.
        val defaultSize = Environment.calculateDpToPixel(context, 200f)
        var dimension = Pair(defaultSize, defaultSize)

        // The previous drawable of a reused row is released before the new message is shown.
        imageView.setImageDrawable(null)
        gifDrawable?.recycle()
        gifDrawable = null

        if (!message.isCompleteDownloaded()) {
            dimension = setThumb(message) ?: dimension
        } else {
            val file = File(message.uri)

            if (file.exists()) {
                gifDrawable = GifDrawable(file).apply {
                    loopCount = this@GifRow.loopCount
                }

                imageView.setImageDrawable(gifDrawable)
                // Stopped right after attaching, so the GIF shows a still first frame until the
                // user taps play.
                gifDrawable?.stop()
                gifDrawable?.let { dimension = scale(it) }

                // show the play controls again once the last loop has finished
                gifDrawable?.addAnimationListener { loopNumber ->
                    if (loopNumber == loopCount - 1) {
                        // Compares with this row's loopCount, the same value the drawable was
                        // given; with 5 it matches when the listener reports loop number 4.
                        actionContent.visibility = View.VISIBLE
                        playView.visibility = View.VISIBLE
                    }
                }
            } else {
                gifDrawable = null
                dimension = setThumb(message) ?: dimension
            }
        }

        imageView.layoutParams.width = dimension.first
        imageView.layoutParams.height = dimension.second

        bubbleCard.layoutParams.width = dimension.first
        bubbleCard.layoutParams.height = dimension.second

        val contains = State.contains(message.state, State.ERROR)
        val transferComplete = MessageStateUtil.isTransferComplete(message)
        // These final assignments decide visibility and override the GONE set at the start: the
        // action area shows on a complete transfer or an error state, the play view only on a
        // complete transfer.
        actionContent.visibility = if (transferComplete || contains) View.VISIBLE else View.GONE
        playView.visibility = if (transferComplete) View.VISIBLE else View.GONE
    }

    /**
     * Puts a thumbnail or the generic preview into the image view and returns the scaled thumbnail
     * size, or null when no thumbnail bitmap could be made, so the caller keeps its fallback.
     */
    private fun setThumb(message: Message): Pair<Int, Int>? {
        var dimension: Pair<Int, Int>? = null

        if (message.hasThumb() && !message.isThumbDownloadLink) {
            val thumb = BitmapUtil.createBitmap(context, message.thumb)

            if (thumb != null) {
                val drawable = BitmapUtil.createDrawable(context, thumb)
                dimension = scale(drawable)
                imageView.setImageDrawable(drawable)
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.thumb_preview)
                )
            }
        } else {
            imageView.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.thumb_preview)
            )
        }

        return dimension
    }

    private fun scale(drawable: Drawable): Pair<Int, Int> {
        // Widens the drawable toward 70% of the screen width but never shrinks it: on a 1080 px
        // screen a 300 px GIF gets 756 / 300 = 2.52, while a 1000 px one gets 0.756, raised to
        // 1.0. Height uses the same factor, so the aspect ratio is kept.
        val scale =
            (Resources.getSystem().displayMetrics.widthPixels * 0.7 / drawable.intrinsicWidth).coerceAtLeast(1.0)

        val width = (drawable.intrinsicWidth * scale).toInt()
        val height = (drawable.intrinsicHeight * scale).toInt()

        return Pair(width, height)
    }

    override fun play(message: Message) {
        // Without a loaded drawable, because the file is not downloaded or is missing, only a
        // short toast is shown.
        gifDrawable ?: run {
            ToastUtil.showShort(context, R.string.gif_not_exist)
            return
        }

        // A tap while the GIF is playing is ignored; otherwise the GIF restarts from its first
        // frame and the controls hide until the listener set up in bind shows them again.
        if (!gifDrawable!!.isPlaying) {
            gifDrawable!!.reset()
            gifDrawable!!.start()

            actionContent.visibility = View.GONE
            playView.visibility = View.GONE
        }
    }

    private inner class PlayGifListener(
        val message: Message,
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            play(message)
        }
    }

}
