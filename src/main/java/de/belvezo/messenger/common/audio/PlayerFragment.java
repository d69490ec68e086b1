/*
 * Shows a playback panel for one audio file passed in through fragment arguments. onCreateView
 * looks up the views, fills in the title and full length, and attaches an AudioController holding
 * a ProgressHandler to the play/stop button. The handler refreshes the time label, seek bar and
 * button icon from each message until cancel sets isCanceled. The delete button calls the
 * serialized PlayerListener. Both lazy getters read arguments that create stores.
 */
package de.belvezo.messenger.common.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.media.util.AudioUtil;
import de.belvezo.messenger.util.audio.AudioController;

import java.io.File;
import java.net.URI;

public class PlayerFragment extends AudioFragment {
	private ImageView playStopButton, deleteButton;
	private SeekBar seekBar;
	private TextView titleTextView;
	private TextView durationTextView;
	/**
	 * Set by cancel and never cleared, so progress messages arriving afterwards no longer touch
	 * the views.
	 */
	private boolean isCanceled = false;
	private AudioController audioController;

	private File audioFile;
	private PlayerListener playerListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_player, container, false);

		titleTextView = view.findViewById(R.id.title_text_tiew);
		titleTextView.setSelected(true); // for marquee

		playStopButton = view.findViewById(R.id.play_stop_image_view);
		durationTextView = view.findViewById(R.id.duration_text_view);
		seekBar = view.findViewById(R.id.seek_bar);
		deleteButton = view.findViewById(R.id.deleteImageView);

		URI uri = getAudioFile().toURI();

		titleTextView.setText(AudioUtil.INSTANCE.createAudioTitle(requireContext(), uri));
		durationTextView.setText(AudioUtil.formatPlayingTime(AudioUtil.getPlayingTime(requireContext(), uri)));

		audioController = new AudioController(new ProgressHandler());
		playStopButton.setOnClickListener(audioController);
		playStopButton.setTag(R.id.message, new AudioController.AudioTag(uri));

		deleteButton.setOnClickListener(view1 -> getPlayerListener().delete());
		return view;
	}

	@Override
	public void cancel(boolean deleteFile) {
		isCanceled = true;
		// audioController is only assigned in onCreateView, so cancel has to follow view creation.
		audioController.stop();
		if (deleteFile)
			getAudioFile().delete();
	}

	@Override
	public File getAudioFile() {
		// Read lazily and cached; the arguments are only populated when the instance came from
		// create.
		if (audioFile == null)
			audioFile = (File) getArguments().getSerializable("audioFile");
		return audioFile;
	}

	private PlayerListener getPlayerListener() {
		if (playerListener == null) {
			playerListener = (PlayerListener) getArguments().getSerializable("playerListener");
		}
		return playerListener;
	}

	public static PlayerFragment create(File audioFile, PlayerListener playerListener) {
		PlayerFragment fragment = new PlayerFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("audioFile", audioFile);
		arguments.putSerializable("playerListener", playerListener);

		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Handler() binds to the looper of the constructing thread, the one running onCreateView, so
	 * handleMessage may update views.
	 */
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			boolean playing = data.getBoolean("playing");

			if (!isCanceled) {
				if (playing) {
					int currentPosition = data.getInt("currentPosition");
					int duration = data.getInt("duration");

					// Shows time left rather than elapsed: duration 30000 and position 12000 give
					// 18000 formatted.
					durationTextView.setText(AudioUtil.formatPlayingTime(duration - currentPosition));
					seekBar.setMax(duration);
					seekBar.setProgress(currentPosition);
				} else {
					// When stopped, the label returns to the file's full length and the bar to the
					// start.
					durationTextView.setText(AudioUtil.formatPlayingTime(AudioUtil.getPlayingTime(requireContext(), getAudioFile().toURI())));
					seekBar.setProgress(0);
				}
				playStopButton.setImageResource(playing ? R.drawable.stop : R.drawable.play);
			}
		}
	}
}
