/*
 * Shows a just-captured image or video full screen with a comment field, and hands the file back
 * to the caller. onCreate wires the buttons and the emoji keyboard, reads the File extra and shows
 * either the image or the looping video, depending on the file's MIME type. Close deletes the file
 * and finishes without a result. Send returns the file, plus the comment when there is one. Video
 * playback is stopped in onPause and set up again in onResume, and the keyboard set up in onCreate
 * is cleaned up in onDestroy.
 */
package de.belvezo.messenger.media.camera

import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.vanniktech.emoji.EmojiEditText
import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.keyboard.EmojiKeyboardManager
import de.belvezo.messenger.media.util.InsetsUtil
import de.belvezo.messenger.media.util.MimeType
import java.io.File

class PreviewActivity : AppCompatActivity() {

    private var videoView: VideoView? = null
    private var imageView: ImageView? = null
    /**
     * Stays null when the intent has no File extra under fileParam; then neither preview view is
     * made visible.
     */
    private var file: File? = null
    private lateinit var commentTextField: EmojiEditText
    private lateinit var rootPreview: RelativeLayout
    private lateinit var closeButton: ImageView
    private lateinit var sendButton: ImageView
    private lateinit var emojiButton: ImageView
    private var emojiKeyboardManager: EmojiKeyboardManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        rootPreview = findViewById(R.id.root_preview)
        closeButton = findViewById(R.id.close_button)
        closeButton.setOnClickListener {
            // Discarding removes the captured file from disk; with no setResult call the caller
            // receives RESULT_CANCELED.
            file?.delete()
            finish()
        }
        sendButton = findViewById(R.id.send_button)
        sendButton.setOnClickListener {
            // commentTextField is assigned further down in onCreate, which works because this
            // listener only runs after onCreate has finished.
            val comment = commentTextField.text.toString()
            val intent = Intent()
            intent.putExtra(IntentParamKey.fileParam, file)
            // An empty comment is left out, so the caller sees no comment extra rather than an
            // empty string.
            if (comment.isNotEmpty()) {
                intent.putExtra(IntentParamKey.commentParam, comment)
            }
            setResult(RESULT_OK, intent)
            finish()
        }
        emojiButton = findViewById(R.id.emoji_button)
        commentTextField = findViewById(R.id.comment_text_field)
        emojiKeyboardManager =
            EmojiKeyboardManager(this, R.id.emoji_keyboard_fragment_container, emojiButton, commentTextField).setup()

        InsetsUtil.applyBottomInsetAsMargin(findViewById(R.id.input_layout_container), true)
        // as? gives null instead of throwing when the extra is missing or of another type.
        file = intent.getSerializableExtra(IntentParamKey.fileParam) as? File
        if (file != null) {
            val mimeType = MimeType.getMimeType(file!!)
            // A file that is neither image nor video shows no preview, but it can still be sent or
            // discarded.
            if (MimeType.isImage(mimeType)) {
                imageView = findViewById(R.id.image_view)
                imageView?.setOnClickListener {
                    emojiKeyboardManager?.closeKeyboard()
                }
                imageView?.visibility = View.VISIBLE
                if (imageView != null) {
                    Glide.with(this).load(file).into(imageView!!)
                }
            } else if (MimeType.isVideo(mimeType)) {
                videoView = findViewById(R.id.video_view)
                // AUDIOFOCUS_NONE makes the preview play without requesting audio focus, so other
                // audio keeps playing.
                videoView?.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE)
                videoView?.setOnClickListener {
                    emojiKeyboardManager?.closeKeyboard()
                }
                videoView?.visibility = View.VISIBLE
                videoView?.setVideoURI(Uri.fromFile(file))
                // Looping is set once the player is prepared, because the MediaPlayer only becomes
                // available at that point.
                videoView?.setOnPreparedListener { mp -> mp.isLooping = true }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // stopPlayback releases the player, which is why onResume has to set the video URI again.
        videoView?.stopPlayback()
        emojiKeyboardManager?.closeKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so this is where playback first starts.
        // The player is released in onPause, so the video is set again before starting.
        videoView?.setVideoURI(Uri.fromFile(file))
        videoView?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        emojiKeyboardManager?.cleanUp()
    }
}
