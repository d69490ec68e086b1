/*
 * Moves the thumbnail folder found under each of the images, profile-picture and video
 * subdirectories of the media directory into the file system service's own thumb directories. It
 * then rewrites stored message URIs from the old folder paths to the new ones and deletes the old
 * folders. The three old paths are built once and cached, so isComplete and execute work on the
 * same File objects.
 */
package de.belvezo.messenger.update;

import android.Manifest;
import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.repository.MessageRepository;
import de.belvezo.messenger.util.UriUtil;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Move thumbnail dirs out of the media dir into the thumb directories of the file system service.
 */
public class ThumbMoveDirectoryUpdate extends AbstractUpdate {

	private final MessageRepository messageRepository;
	private final FileSystemService fileSystemService;
	/**
	 * Lazily set by its getter and null until first use; the two fields below follow the same
	 * pattern.
	 */
	private File oldThumbImagesDirectory;
	private File oldThumbProfilePicturesDirectory;
	private File oldThumbVideoDirectory;

	public ThumbMoveDirectoryUpdate(Context context) {
		super(context);
		fileSystemService = ServiceManager.getInstance().getFileSystemService();
		messageRepository = ServiceManager.getInstance().getMessageRepository();
	}

	@Override
	public Version getVersion() {
		return Version._0_50_0();
	}

	@Override
	public boolean isComplete() {
		File oldImagesDirectory = getOldThumbImagesDirectory();
		File oldProfilePicturesDirectory = getOldThumbProfilePicturesDirectory();
		File oldVideoDirectory = getOldThumbVideoDirectory();
		// Both halves are required: a folder can already be gone while messages still point into
		// it, or messages can be rewritten while the folder remains.
		return !oldImagesDirectory.exists()
				&& !oldProfilePicturesDirectory.exists()
				&& !oldVideoDirectory.exists()
				&& !messageRepository.existURI(UriUtil.createDirectoryURI(oldImagesDirectory))
				&& !messageRepository.existURI(UriUtil.createDirectoryURI(oldProfilePicturesDirectory))
				&& !messageRepository.existURI(UriUtil.createDirectoryURI(oldVideoDirectory));
	}

	@Override
	public void execute() throws Exception {
		// setup sources
		File oldImagesDirectory = getOldThumbImagesDirectory();
		// Steps run in a fixed order: copy all files, then rewrite URIs, then delete. If any step
		// throws, the later ones do not run and the old folders stay, so isComplete keeps
		// reporting the update as pending.
		File imagesDirectory = fileSystemService.getThumbImageDirectory();
		File oldProfilePicturesDirectory = getOldThumbProfilePicturesDirectory();
		File profilePicturesDirectory = fileSystemService.getThumbProfilePictureDirectory();
		File oldVideoDirectory = getOldThumbVideoDirectory();
		File videoDirectory = fileSystemService.getThumbVideoDirectory();

		// move thumb files
		copyThumbFilesToNewThumbFolder(oldImagesDirectory, imagesDirectory);
		copyThumbFilesToNewThumbFolder(oldProfilePicturesDirectory, profilePicturesDirectory);
		copyThumbFilesToNewThumbFolder(oldVideoDirectory, videoDirectory);

		// update thumbnails and uris
		messageRepository.updateThumbAndURIs(UriUtil.createDirectoryURI(oldImagesDirectory), UriUtil.createDirectoryURI(imagesDirectory));
		messageRepository.updateThumbAndURIs(UriUtil.createDirectoryURI(oldProfilePicturesDirectory), UriUtil.createDirectoryURI(profilePicturesDirectory));
		messageRepository.updateThumbAndURIs(UriUtil.createDirectoryURI(oldVideoDirectory), UriUtil.createDirectoryURI(videoDirectory));

		// delete old directories
		FileUtils.deleteDirectory(oldImagesDirectory);
		// Deletion comes last, so old files are removed only after every copy and URI rewrite has
		// returned without throwing.
		FileUtils.deleteDirectory(oldProfilePicturesDirectory);
		FileUtils.deleteDirectory(oldVideoDirectory);
	}

	/**
	 * Copies each direct entry of source into target one by one. listFiles returns null when
	 * source does not exist or is not a directory, and that case is treated as nothing to copy.
	 */
	private void copyThumbFilesToNewThumbFolder(File source, File target) throws IOException {
		File[] sourceFiles = source.listFiles();
		if (sourceFiles != null) {
			for (File file : sourceFiles) {
				FileUtils.copyFileToDirectory(file, target);
			}
		}
	}

	@Override
	public int getDescription() {
		return R.string.move_thumb_dirs;
	}

	@Override
	public String[] getPermissions() {
		// The old and new folders are written and deleted, so the write permission is collected by
		// Updater before this update runs.
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Caches the path on first call so repeated isComplete and execute calls build it only once.
	 */
	private File getOldThumbImagesDirectory() {
		if (oldThumbImagesDirectory == null) {
			oldThumbImagesDirectory = getOldThumbDirectory(FileSystemService.IMAGES_DIR);
		}
		return oldThumbImagesDirectory;
	}

	private File getOldThumbProfilePicturesDirectory() {
		if (oldThumbProfilePicturesDirectory == null) {
			oldThumbProfilePicturesDirectory = getOldThumbDirectory(FileSystemService.PROFILE_PICTURE_DIR);
		}
		return oldThumbProfilePicturesDirectory;
	}

	private File getOldThumbVideoDirectory() {
		if (oldThumbVideoDirectory == null) {
			oldThumbVideoDirectory = getOldThumbDirectory(FileSystemService.VIDEO_DIR);
		}
		return oldThumbVideoDirectory;
	}

	/**
	 * For IMAGES_DIR this resolves to the media directory joined with IMAGES_DIR and THUMB_DIR,
	 * the folder this update empties.
	 */
	private File getOldThumbDirectory(String subDirectory) {
		return new File(fileSystemService.getMediaDirectory(), subDirectory + File.separator + FileSystemService.THUMB_DIR);
	}
}
