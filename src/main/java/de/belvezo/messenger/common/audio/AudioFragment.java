package de.belvezo.messenger.common.audio;

import androidx.fragment.app.Fragment;

import java.io.File;

/**
 * Fragment owning one audio file that callers can stop and optionally delete.
 */
public abstract class AudioFragment extends Fragment {
	/**
	 * Stops the audio of the fragment.
	 *
	 * @param deleteFile true to also delete the audio file
	 */
	public abstract void cancel(boolean deleteFile);

	public abstract File getAudioFile();
}
