/*
 * Shows the elapsed time of a voice recording and forwards start, stop and cancel to a
 * VoiceRecorderController. The controller posts progress messages to RecordTimeHandler, which
 * rewrites the time label, so the view must exist before recording starts.
 */
package de.belvezo.messenger.chat.bar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.belvezo.messenger.R;
import de.belvezo.messenger.dialog.VoiceRecorderController;
import de.belvezo.messenger.media.util.AudioUtil;
import de.belvezo.messenger.service.ServiceManager;

import java.io.File;

public class RecordBarFragment extends Fragment implements RecordBarListener {

    private TextView recordTimeTextView;

    /**
     * Built when the fragment is constructed, so the output file is created at that point, and the
     * no-argument Handler binds to the looper of the constructing thread.
     */
    private final VoiceRecorderController voiceRecorderController = new VoiceRecorderController(new RecordTimeHandler(), ServiceManager.getInstance().getFileSystemService().createVoiceAudioCacheFile());

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_record_bar, container, false);

        recordTimeTextView = view.findViewById(R.id.recordTimeTextView);
        // Shows zero until the first progress message arrives.
        recordTimeTextView.setText(AudioUtil.formatPlayingTime(0));
        return view;
    }

    /**
     * Starts the recording.
     */
    @Override
    public void start() {
        voiceRecorderController.start();
    }

    @Override
    public boolean isRecording() {
        return voiceRecorderController.isRecording();
    }

    /**
     * Stops the recording and deletes the output audio file if requested.
     */
    public void cancel(boolean delete) {
        this.stop();

        if (delete) {
            // The result of the delete is ignored; the file is removed only after the recorder has
            // been stopped and released.
            this.getAudioFile().delete();
        }
    }

    @Override
    public void stop() {
        // Stops and releases the recorder in one call.
        voiceRecorderController.stopAndRelease();
    }

    /**
     * Returns the output audio file.
     * @return the output file of the recorder
     */
    public File getAudioFile() {
        return voiceRecorderController.getOutputFile();
    }

    private class RecordTimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Reads the keys recording and currentRecordingTime; a missing recording flag reads as
            // false and resets the label to zero.
            boolean isRecording = b.getBoolean("recording");
            if(isRecording) {
                int currentRecordingTime = b.getInt("currentRecordingTime");
                recordTimeTextView.setText(AudioUtil.formatPlayingTime(currentRecordingTime));
            }
            else {
                recordTimeTextView.setText(AudioUtil.formatPlayingTime(0));
            }
        }
    }
}
