/*
 * Binds an audio attachment message into a chat row with a title, duration, amplitude waveform,
 * play/stop button and a collapsible comment. bind first resets the views a previous message may
 * have changed, then fills them from the message's uri. For voice recordings it collapses the
 * title and moves the controls up; for any other file it restores the layout values captured at
 * construction. Playback runs through the shared AudioRowController: the button and seek bar pass
 * their events to it, and the AudioTag set on the button tells it which message and row to update.
 * While the adapter's action mode is active, clicks on the button and the expand control go to the
 * row's own click handling instead.
 */
package de.belvezo.messenger.chat.adapter.row

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.talreria.amplituda.Amplituda
import com.masoudss.lib.WaveformSeekBar

import de.hdodenhof.circleimageview.CircleImageView
import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.command.PlayCallback
import de.belvezo.messenger.media.util.AudioUtil
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.util.MessageStateUtil
import de.belvezo.messenger.util.PathUtil
import de.belvezo.messenger.util.audio.AudioController

import java.io.File

import timber.log.Timber

class AudioRow internal constructor(
    context: Context,
    itemView: View,
    messageAdapter: MessageAdapter,
    private val controller: AudioRowController
) : AttachmentRow(context, itemView, messageAdapter), PlayCallback {

    val playStopImageView: ImageView = itemView.findViewById(R.id.play_stop_image_view)
    val seekBar: WaveformSeekBar = itemView.findViewById(R.id.seek_bar)
    private val titleTextView = itemView.findViewById<TextView>(R.id.title_text_tiew) as TextView
    val durationTextView: TextView = itemView.findViewById(R.id.duration_text_view)
    private val expandButton: CircleImageView = itemView.findViewById(R.id.expand_button)

    // The layout's values that a voice recording's bind changes, restored for any other file.
    private val titleHeight = titleTextView.layoutParams.height
    private val controlHeight = itemView.findViewById<LinearLayout>(R.id.control_content).layoutParams.height
    private val controlTopMargin = (itemView.findViewById<RelativeLayout>(R.id.control_layout).layoutParams as LinearLayout.LayoutParams).topMargin
    /**
     * A copy is kept so the removeRule/addRule edits of a voice bind, made on the button's live
     * params, never change this saved original.
     */
    private val expandButtonLayoutParams = RelativeLayout.LayoutParams(expandButton.layoutParams as RelativeLayout.LayoutParams)

    override fun bind(message: Message) {
        super.bind(message)

        titleTextView.visibility = View.VISIBLE
        // Kept hidden until the transfer-complete check near the end of bind shows it again.
        playStopImageView.visibility = View.GONE

        // Listeners are set on every bind, so a recycled row never keeps handlers from the message
        // it showed before.
        playStopImageView.setOnClickListener(PlayStopListener(this, controller))
        seekBar.setOnProgressChanged(controller)
        // Starts disabled; the controller's handler enables it only while this message is the one
        // playing.
        seekBar.isEnabled = false
        // Clears duration and waveform left over from the previous message.
        durationTextView.text = ""
        seekBar.setSampleFrom(IntArray(0))
        expandButton.setOnClickListener(
            ExpandCommentListener(
                this
            )
        )
        expandButton.setColorFilter(
            ContextCompat.getColor(
                context,
                R.color.controlColor
            )
        )
        bubbleCard.layoutParams.width = Environment.calculateSize(context, 74)

        // ExpandCommentListener reads the message back from this tag to decide what to toggle.
        expandButton.setTag(R.id.expand_button, message)
        // The expand control is only offered when the message has comment text to show.
        expandButton.visibility = if (message.text == null) View.GONE else View.VISIBLE

        val commentTextView = this.commentTextView
        commentTextView?.movementMethod = ScrollingMovementMethod()

        message.uri?.let { uri ->
            if (message.isMediaDownloadLink) {
                titleTextView.text = PathUtil.getFileName(uri)
            } else {
                val file = File(uri)
                titleTextView.text = file.name
                if (AudioUtil.isSupported(context, uri)) {
                    // The result is used twice: to fill in duration and waveform, and to enable
                    // the play button only when there is a file to play.
                    val exist = file.exists()
                    if (exist) {
                        titleTextView.text = AudioUtil.createAudioTitle(context, uri)
                        val duration = AudioUtil.getPlayingTime(context, uri)
                        seekBar.setMaxProgress(duration)
                        durationTextView.text = AudioUtil.formatPlayingTime(duration)

                        if (file.exists()) {
                            // If decoding fails, the error is logged and the waveform stays as the
                            // empty array set earlier in bind.
                            Amplituda(context).processAudio(file).get({ result ->
                                seekBar.setSampleFrom(result.amplitudesAsList().toIntArray())
                            }, { exception ->
                                Timber.e(exception,"Failed to create amplitudes file: %s", file.absolutePath)
                            })
                        }
                    }
                    // Progress returns to the start; the controller's handler moves it forward
                    // only while this message plays.
                    seekBar.progress = 0f
                    playStopImageView.isEnabled = exist
                    playStopImageView.setImageResource(R.drawable.play)
                }
                // The controller's handler casts this tag's row back to AudioRow and its item back
                // to Message, so these two arguments must keep those types.
                playStopImageView.setTag(
                    R.id.message,
                    AudioController.AudioTag(message.id, uri, message, this)
                )
            }
        }

        // Voice recordings show no title, so the controls move up into its space
        val name = titleTextView.text
        // The test uses the text just shown, which is either the file name from the uri or the
        // title built by AudioUtil.
        if (name != null && MimeType.isVoiceAudioFile(name.toString())) {
            titleTextView.text = ""
            titleTextView.layoutParams.height = 0
            val linearLayout = itemView.findViewById(R.id.control_content) as LinearLayout
            linearLayout.layoutParams.height =
                (56 * context.resources.displayMetrics.density).toInt()

            val relativeLayout = itemView.findViewById(R.id.control_layout) as RelativeLayout
            val layoutParams2 = relativeLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams2.topMargin = 0
            relativeLayout.layoutParams = layoutParams2

            val layoutParams1 = expandButton.layoutParams as RelativeLayout.LayoutParams
            layoutParams1.removeRule(RelativeLayout.BELOW)
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // Set as a plain pixel value, unlike the 56 above, which is scaled by density.
            layoutParams1.topMargin = 14
            expandButton.layoutParams = layoutParams1
        } else {
            titleTextView.layoutParams.height = titleHeight
            itemView.findViewById<LinearLayout>(R.id.control_content).layoutParams.height = controlHeight
            (itemView.findViewById<RelativeLayout>(R.id.control_layout).layoutParams as LinearLayout.LayoutParams).topMargin = controlTopMargin
            // A new copy is handed to the view, so a later voice bind edits that copy and the
            // saved original is kept.
            expandButton.layoutParams = RelativeLayout.LayoutParams(expandButtonLayoutParams)
        }

        if (MessageStateUtil.isTransferComplete(message)) {
            playStopImageView.visibility = View.VISIBLE
        }

        // Reapplies the expanded state stored on the message, so a recycled row shows the right
        // chevron and comment visibility.
        expand(message, message.isExpanded)
    }

    override fun openMedia(message: Message) {
        super.openMedia(message)
        stopByMessage(message)
    }

    override fun repeat(message: Message) {
        super.repeat(message)
        stopByMessage(message)
    }

    /**
     * Starts playback as if the play button had been tapped, using the tag set on that button
     * during bind.
     */
    override fun play(message: Message) = controller.onClick(playStopImageView)

    /**
     * Stops only when the message is audio and is the one the controller is on, so other messages
     * keep playing.
     */
    private fun stopByMessage(message: Message) {
        if (MimeType.isAudio(message.mimeType) && controller.id == message.id) {
            controller.stop()
        }
    }


    /**
     * The state is written onto the message itself so the next bind of the same message restores
     * it.
     */
    fun expand(message: Message, isExpanded: Boolean) {
        message.isExpanded = isExpanded
        expandButton.setImageResource(if (message.isExpanded) R.drawable.ic_chevron_up_grey600_48dp else R.drawable.ic_chevron_down_grey600_48dp)
        commentTextView?.visibility = if (message.isExpanded) View.VISIBLE else View.GONE
    }

    private inner class ExpandCommentListener(private val attachmentRow: AttachmentRow) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // In action mode a tap selects the row instead of toggling the comment.
            if (messageAdapter.actionModeHandler.isActive()) {
                attachmentRow.onClick(v)
                return
            }
            val tag = v.getTag(R.id.expand_button)
            if (tag is Message) {
                expand(tag, !tag.isExpanded)
            }
        }
    }

    private inner class PlayStopListener(
        private val attachmentRow: AttachmentRow,
        private val controller: AudioRowController
    ) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // In action mode a tap selects the row instead of starting or stopping playback.
            if (messageAdapter.actionModeHandler.isActive()) {
                attachmentRow.onClick(v)
                return
            }
            controller.onClick(v)
        }
    }
}
