/*
 * Plays one local audio file at a time for list rows. A click on a view tagged with an AudioTag
 * first checks that the file exists, then stops any current playback, and starts a fresh
 * MediaPlayer when the tag's id differs from the one playing. While it plays, AudioProgressHandler
 * polls this controller and forwards its state to the caller's Handler. Completion, a repeat click
 * on the playing item, or a direct stop() all release the player and clear the current tag.
 */
package de.belvezo.messenger.util.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.AudioFocusManager;
import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

import timber.log.Timber;

public class AudioController implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private final String TAG = AudioController.class.getSimpleName();

    private final FileSystemService fileSystemService = ServiceManager.getInstance().getFileSystemService();

    private final AudioProgressHandler audioProgressHandler;

    private MediaPlayer mediaPlayer;

    protected AudioTag audioTag;

    /**
     * The given Handler receives the progress messages built from this controller's state.
     */
    public AudioController(Handler handleProgress) {
        audioProgressHandler = new AudioProgressHandler(this, handleProgress);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.message);

        if (tag instanceof AudioTag) {
            AudioTag audioTag = (AudioTag) tag;

            // A missing file shows a toast and leaves any current playback untouched.
            if (!exist(v.getContext(), audioTag.uri)) return;

            // Computed before stop(), because stop() clears audioTag. Clicking the playing item
            // therefore only stops it, while clicking it after it ended (tag already cleared)
            // plays it again.
            boolean isNewAudio = this.audioTag == null || this.audioTag.getId() != audioTag.getId();

            if (isPlaying()) {
                stop();
            }

            if (isNewAudio) {
                this.audioTag = audioTag;
                String path = audioTag.getUri().getPath();

                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.start();

                    audioProgressHandler.start();
                } catch (Exception  e) {
                    // Any setup failure releases the half-built player and clears the tag, so
                    // isPlaying, getId and progress messages report no playback.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    this.audioTag = null;
                    Timber.tag(TAG).e("Failed to play audio file: %s.", path);
                    ToastUtil.showShort(v.getContext(), R.string.play_audio_fail);
                }
            }

            // Runs on every click that passes the existence check, whether playback started,
            // stopped or failed.
            AudioFocusManager.INSTANCE.stop(v.getContext());
        }
    }

    private boolean exist(Context context, URI uri) {
        if (!fileSystemService.exist(uri)) {
            int msg = R.string.audio_not_exist;

            if (MimeType.isVoiceAudioFile(new File(uri).getName())) {
                msg = R.string.voice_record_not_exist;
            }

            ToastUtil.showShort(context, msg);
            return false;
        }

        return true;
    }

    public void seekTo(int progress) {
        if (mediaPlayer != null) mediaPlayer.seekTo(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException ex) {
                return false;
            }
        }
        return false;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        return -1;
    }

    public int getDuration() {
        if (mediaPlayer != null) return mediaPlayer.getDuration();
        return -1;
    }

    /**
     * The fields are nulled before audioProgressHandler.stop(), so its last message reports
     * playing false, position -1, duration -1 and a null tag. Does nothing without a player, so
     * focus is resumed once per playback.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
            audioTag = null;
            mediaPlayer = null;
            audioProgressHandler.stop();

            AudioFocusManager.INSTANCE.resume();
        }
    }

    public long getId() {
        if (audioTag != null) return audioTag.getId();
        return -1;
    }

    /**
     * Attached to a view under R.id.message. Its id decides whether a click means a new track, and
     * it travels in the progress Bundle, hence Serializable.
     */
    public static class AudioTag implements Serializable {

        private final URI uri;

        private long id;

        private Object item;

        private RecyclerView.ViewHolder viewHolder;

        public AudioTag(URI uri) {
            this.uri = uri;
        }

        public AudioTag(long id, URI uri, Object item, RecyclerView.ViewHolder viewHolder) {
            this.id = id;
            this.uri = uri;
            this.item = item;
            this.viewHolder = viewHolder;
        }

        public long getId() {
            return id;
        }

        public URI getUri() {
            return uri;
        }

        public Object getItem() {
            return item;
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }

    }

}
