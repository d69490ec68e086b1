package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.UriUtil;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Move old voiceapp directory to new location.
 */
public class VoiceAppMoveDirectoryUpdate extends AbstractVoiceAppDirectoryUpdate {

	private final MessageRepository messageRepository;
	/**
	 * Both directories are resolved once and cached, so isComplete and execute compare and move
	 * the same paths.
	 */
	private File currentVoiceAppDirectory;
	private File deprecatedVoiceAppDirectory;

	public VoiceAppMoveDirectoryUpdate(Context context) {
		super(context);
		messageRepository = ServiceManager.getInstance().getMessageRepository();
	}

	@Override
	public boolean isComplete() {
		// A null deprecated directory counts as absent. Completion also requires that no message
		// URI still points into it.
		return (getDeprecatedVoiceAppDirectory() == null || !getDeprecatedVoiceAppDirectory().exists())
				&& !messageRepository.existURI(UriUtil.createDirectoryURI(getDeprecatedVoiceAppDirectory()));
	}

	@Override
	public void execute() throws Exception {
		// The old directory is copied into the parent of the current one, keeping its own name. It
		// is deleted only after the copy returns without throwing.
		// Without mounted external storage both directories are the internal one: nothing to move.
		if (getDeprecatedVoiceAppDirectory().exists() && !getDeprecatedVoiceAppDirectory().equals(getCurrentVoiceAppDirectory())) {
			File target = getCurrentVoiceAppDirectory();
			if (target != null) {
				File folder = target.getParentFile();
				if (folder != null) {
					FileUtils.copyDirectoryToDirectory(getDeprecatedVoiceAppDirectory(), folder);
					FileUtils.deleteDirectory(getDeprecatedVoiceAppDirectory());
				}
			}
		}

		// setup sources
		File source = getDeprecatedVoiceAppDirectory();
		// The URI rewrite runs even when no old directory exists, so messages still referencing
		// the old path are updated in every case.
		File target = getCurrentVoiceAppDirectory();

		// update thumbnails and uris
		messageRepository.updateThumbAndURIs(UriUtil.createDirectoryURI(source), UriUtil.createDirectoryURI(target));
	}

	@Override
	public File getCurrentVoiceAppDirectory() {
		if (currentVoiceAppDirectory == null) {
			currentVoiceAppDirectory = super.getCurrentVoiceAppDirectory();
		}
		return currentVoiceAppDirectory;
	}

	public File getDeprecatedVoiceAppDirectory() {
		if (deprecatedVoiceAppDirectory == null) {
			deprecatedVoiceAppDirectory = super.getDeprecatedExternalVoiceAppDirectory();
		}
		return deprecatedVoiceAppDirectory;
	}

	@Override
	public Version getVersion() {
		return Version._0_50_0();
	}

	@Override
	public int getDescription() {
		return R.string.move_voice_app_dir;
	}

	@Override
	public String[] getPermissions() {
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
