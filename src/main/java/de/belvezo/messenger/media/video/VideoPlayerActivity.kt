/*
 * Plays one video from a Uri passed in the intent under VIDEO_URI, with a toolbar offering back
 * and share. onCreate reads the Uri and builds an ExoPlayer, or shows an error toast and finishes
 * when the extra is absent. The nullable player field is the shared state: onResume resumes it or
 * rebuilds it when null, onPause pauses it, and releasePlayer releases it and sets it to null so
 * later calls do nothing. SeekToZeroListener rewinds and pauses at the end of playback, and the
 * controller's visibility is copied to the toolbar so both appear and hide together.
 */
package de.belvezo.messenger.media.video

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import de.belvezo.messenger.media.R
import de.belvezo.messenger.media.util.InsetsUtil

class VideoPlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null
    private var videoUri: Uri? = null
    private lateinit var toolbar: Toolbar
    private val seekToZeroListener = SeekToZeroListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // Set the status bar color to black for a fullscreen-like experience
        val window: Window = window
        window.statusBarColor = resources.getColor(android.R.color.black, null)

        // Set up the toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Enable the back button in the toolbar
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)  // This enables the back button
            title = ""
        }

        InsetsUtil.applyToolbarInsets(toolbar)

        window.navigationBarColor = Color.BLACK
        // Keep the content layout stable while system bars change
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // Initialize ExoPlayer's PlayerView
        playerView = findViewById(R.id.player_view)

        // Set a listener for the player's visibility changes, specifically for hiding/showing the toolbar
        playerView.setControllerVisibilityListener(ToolbarVisibilityListener())

        // Retrieve video URI passed via Intent
        videoUri = intent?.getParcelableExtra(VIDEO_URI)
        // The player is built here, so the onResume that follows takes the resume branch instead
        // of building a second one.
        videoUri?.let {
            initializePlayer()  // Initialize the video player with the provided URI
        } ?: run {
            Toast.makeText(
                this,
                getString(R.string.error_opening_video),
                Toast.LENGTH_LONG
            ).show()
            finish()
        }
    }

    // Inflate the menu and tint its icons
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_video_player, menu)

        // Set the icon color for all menu items
        val menuSize = menu?.size() ?: 0
        // A null menu gives a size of 0, so the loop is skipped.
        for (index in 0 until menuSize) {
            val item = menu?.getItem(index)
            val drawable: Drawable? = item?.icon
            // Items without an icon stay null; the others are tinted in place and set back.
            item?.icon = drawable?.apply {
                setTint(resources.getColor(R.color.iconTint, theme)) // Set the icon color
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Releasing here leaves player null, so the releasePlayer call in onDestroy does
                // nothing.
                releasePlayer()
                finish()
            }
            R.id.share -> {
                shareVideo()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when videoUri is null, leaving player null.
     */
    private fun initializePlayer() {
        // Ensure videoUri is not null before using it
        videoUri?.let { uri ->
            player = ExoPlayer.Builder(this).build()
            playerView.player = player

            val mediaItem = MediaItem.fromUri(uri)
            player?.setMediaItem(mediaItem)
            player?.prepare()
            player?.playWhenReady = true  // Start playing automatically
            // The same listener instance is attached to each new player and removed in
            // releasePlayer.
            player?.addListener(seekToZeroListener)
        }
    }

    private inner class SeekToZeroListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // Instead of staying in the ended state, the player returns to position 0 and waits
            // paused.
            if (playbackState == Player.STATE_ENDED) {
                player?.seekTo(0)
                pausePlayer()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // player is null only before a first build or after releasePlayer.
        if (player == null) {
            initializePlayer()
        } else {
            player?.playWhenReady = true
            player?.play()
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        // Releases before super.onDestroy so the player never outlives the activity.
        releasePlayer()
        super.onDestroy()
    }

    private fun pausePlayer() {
        player?.playWhenReady = false
        player?.pause()
    }

    private fun releasePlayer() {
        player?.release()
        player?.removeListener(seekToZeroListener)
        // Setting the field to null makes later pause, release and resume calls no-ops or triggers
        // a rebuild.
        player = null
    }

    private fun shareVideo() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_STREAM, videoUri)
            // Lets the receiving app read the shared Uri, which matters when it is a content Uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_video)))
    }

    private inner class ToolbarVisibilityListener : PlayerView.ControllerVisibilityListener {
        override fun onVisibilityChanged(visibility: Int) {
            // The controller passes View visibility constants, which are applied to the toolbar
            // unchanged.
            toolbar.visibility = visibility
        }
    }

    companion object {
        /**
         * Callers must put a Parcelable Uri under this key, as onCreate reads it with
         * getParcelableExtra.
         */
        const val VIDEO_URI = "video_uri"
    }
}
