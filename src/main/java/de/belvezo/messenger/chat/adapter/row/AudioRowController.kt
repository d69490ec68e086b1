/*
 * Drives playback for audio rows as an AudioController whose Handler runs on the main looper and
 * receives progress updates. Each update carries a serialized AudioTag plus currentPosition and
 * duration. The handler applies them to the tagged AudioRow only when the adapter's
 * audioController is on that same message id, so a recycled row now showing another message is
 * left alone. The same object listens to the waveform seek bar to seek, and on stop asks the
 * adapter to rebind the message so its row goes back to the idle look.
 */
package de.belvezo.messenger.chat.adapter.row

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.masoudss.lib.SeekBarOnProgressChanged
import com.masoudss.lib.WaveformSeekBar

import de.belvezo.messenger.R
import de.belvezo.messenger.chat.adapter.MessageAdapter
import de.belvezo.messenger.media.util.AudioUtil
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.util.audio.AudioController

class AudioRowController(val messageAdapter: MessageAdapter) :
    AudioController(object : Handler(Looper.getMainLooper()) {

        /**
         * Looked up once, when the controller is built.
         */
        private val fileSystemService: FileSystemService =
            ServiceManager.getInstance().getFileSystemService()

        override fun handleMessage(msg: Message) {
            val audioTag = msg.data.getSerializable("audioTag") as? AudioController.AudioTag
            if (audioTag != null) {
                val message = audioTag.item as de.belvezo.messenger.service.domain.Message
                val row = audioTag.viewHolder as AudioRow
                if (messageAdapter.audioController.id == message.id) {
                    val bundle = msg.data
                    val currentPosition: Int = bundle.getInt("currentPosition")
                    val duration: Int = bundle.getInt("duration")

                    row.seekBar.setMaxProgress(duration)
                    row.seekBar.setProgress(currentPosition.toFloat())
                    row.seekBar.isEnabled = messageAdapter.audioController.isPlaying
                    // Shows the time left, for example a duration of 60000 and a position of 15000
                    // formats 45000, and clears the text when the file is missing.
                    row.durationTextView.text =
                        if (fileSystemService.exist(message.uri)) AudioUtil.formatPlayingTime(duration - currentPosition) else null
                    row.playStopImageView.setImageResource(R.drawable.stop)
                }
            }
        }

    }), SeekBarOnProgressChanged {


    override fun onProgressChanged(
        waveformSeekBar: WaveformSeekBar,
        progress: Float,
        fromUser: Boolean
    ) {
        // Changes that do not come from the user are ignored, so progress set by code does not
        // cause a seek.
        if (fromUser) {
            val audioTag = audioTag
            if (audioTag != null) {
                val message = audioTag.item as de.belvezo.messenger.service.domain.Message
                if (messageAdapter.audioController.id == message.id) {
                    messageAdapter.audioController.seekTo(progress.toInt())
                }
            }
        }
    }

    override fun stop() {
        audioTag?.let { audioTag ->
            val message = audioTag.item as de.belvezo.messenger.service.domain.Message
            // Rebinding through the adapter lets AudioRow.bind put back the play icon and zero
            // progress before the playback itself is stopped.
            messageAdapter.updateItem(message)
        }
        super.stop()
    }

}
