/*
 * Lays out the app's storage tree on the device and copies media, documents, thumbnails and
 * profile pictures into it. When external storage is mounted, the app directory sits under the
 * app-specific external files directory; otherwise it sits under the internal files directory.
 * Each directory getter rebuilds its path from the Context and calls mkdirs on every call, so
 * callers never need to create folders first. Most copy and create methods choose a free name
 * through createUniqueFile and then write bytes or copy a file into it. Profile pictures are the
 * exception and use a fixed jid-based name, and lookup removes zero-length files.
 */
package de.belvezo.messenger.service.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.FileSystemService;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.util.DateUtil;
import de.belvezo.messenger.util.FileUtil;
import de.belvezo.messenger.xmpp.util.JidUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Only the Context is kept; every path is recomputed on demand, so a change in mount state changes
 * the directories returned by later calls.
 */
public class FileSystemServiceImpl implements FileSystemService {

	private Context context;

	public FileSystemServiceImpl(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		this.context = context;
	}

	/**
	 * Saves the provided document file inside the according directory. If there is already a file with the desired name,
	 * the new file will have a number appended that results in a unique filename.
	 *
	 * @param documentFile The document file.
	 * @return The new file instance.
	 * @throws IOException Thrown if the document could not be saved.
	 */

	@Override
	public File copyToDocumentsSentDirectory(File documentFile) throws IOException {
		// The whole document is read into memory and then written under Media/VoiceApp
		// Documents/Sent, keeping its original name unless that name is already taken.
		return copyToDocumentsSentDirectory(FileUtil.toByteArray(documentFile), documentFile.getName());
	}

	@Override
	public File copyToCacheDirectory(File documentFile) throws IOException {
		return copyToCacheDirectory(documentFile, documentFile.getName());
	}

	@Override
	public File copyToCacheDirectory(File file, String fileName) throws IOException {
		// A name collision adds an index, so copying "a.pdf" while "a.pdf" is already cached
		// yields "a(2).pdf".
		File cacheFile = createUniqueFile(getCacheDirectory(), fileName);
		FileUtils.copyFile(file, cacheFile);
		return cacheFile;
	}

	@Override
	public File copyToProfilePictureDirectory(byte[] bytes, String jid) throws IOException {
		// The target name is fixed per jid and no uniqueness check is made, so a newer picture
		// replaces the existing one.
		return copy(bytes, createProfilePictureFile(jid));
	}

	@Override
	public File copyToThumbProfilePictureDirectory(byte[] bytes, String jid) throws IOException {
		return copy(bytes, createThumbProfilePictureFile(jid));
	}

	@Override
	public File copyToProfilePictureDirectory(URI uri, String jid) throws IOException {
		// IOUtils.toByteArray(URI) reads the whole resource into memory before anything is
		// written.
		return copyToProfilePictureDirectory(IOUtils.toByteArray(uri), jid);
	}

	@Override
	public File copyToThumbProfilePictureDirectory(URI uri, String jid) throws IOException {
		return copyToThumbProfilePictureDirectory(IOUtils.toByteArray(uri), jid);
	}

	@Override
	public File copyToAudioSentDirectory(File imageFile) throws IOException {
		// The copy keeps the source's name, made unique inside Media/VoiceApp Audio/Sent.
		File image = createAudioSentFile(imageFile.getName());
		FileUtils.copyFile(imageFile, image);
		return image;
	}

	@Override
	public File copyToVideoSentDirectory(File imageFile) throws IOException {
		File image = createVideoSentFile(imageFile.getName());
		FileUtils.copyFile(imageFile, image);
		return image;
	}

	@Override
	public File copyToImageSentDirectory(byte[] bytes, String jid) throws IOException {
		// The string called jid is used directly as the file name and passed through
		// createUniqueFile.
		return copy(bytes, createImagesSentFile(jid));
	}

	private File copyToDocumentsSentDirectory(byte[] bytes, String fileName) throws IOException {
		return copy(bytes, createDocumentsSentFile(fileName));
	}

	@Override
	public File copyToThumbImageSentDirectory(byte[] bytes, String fileName) throws IOException {
		// Sent image thumbnails go to the internal .Thumb/VoiceApp Images/Sent, which also
		// receives a .nomedia marker.
		return copy(bytes, createUniqueFile(getSentDirectory(getThumbImageDirectory()), fileName));
	}

	@Override
	public File copyToImageSentDirectory(File thumbFile) throws IOException {
		// Delegates to the byte-array overload and uses the file's own name as the target name.
		return copyToImageSentDirectory(FileUtil.toByteArray(thumbFile), thumbFile.getName());
	}

	@Override
	public File copyToVideoDirectory(File imageFile) throws IOException {
		File image = createUniqueVideoFile(imageFile.getName());
		FileUtils.copyFile(imageFile, image);
		return image;
	}

	@Override
	public File copyToThumbImageDirectory(byte[] bytes, String fileName) throws IOException {
		return copy(bytes, createUniqueFile(getThumbImageDirectory(), fileName));
	}

	@Override
	public File copyToImageDirectory(File imageFile) throws IOException {
		File image = createUniqueImageFile(imageFile.getName());
		FileUtils.copyFile(imageFile, image);
		return image;
	}

	@Override
	public File copyToThumbVideoDirectory(byte[] bytes, String fileName) throws IOException {
		return copy(bytes, createUniqueFile(getThumbVideoDirectory(), fileName));
	}

	@Override
	public File copyToThumbVideoSentDirectory(byte[] bytes, String fileName) throws IOException {
		return copy(bytes, createUniqueFile(getSentDirectory(getThumbVideoDirectory()), fileName));
	}

	@Override
	public File copyToThumbImageSentDirectory(File thumbFile) throws IOException {
		return copyToThumbImageSentDirectory(FileUtil.toByteArray(thumbFile), thumbFile.getName());
	}

	@Override
	public File copyToThumbVideoSentDirectory(File thumbFile) throws IOException {
		return copyToThumbVideoSentDirectory(FileUtil.toByteArray(thumbFile), thumbFile.getName());
	}

	@Override
	public boolean existInThumbVideoDirectory(File file) {
		// Only the direct parent is compared, so a file inside a subdirectory such as Sent does
		// not count; File.equals compares abstract paths, so the argument must use the same path
		// form.
		return getThumbVideoDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInVideoDirectory(File file) {
		return getVideoDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInThumbImageDirectory(File file) {
		return getThumbImageDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInImageDirectory(File file) {
		return getImagesDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInVideoSentDirectory(File file) throws IOException {
		// Declares IOException because resolving a Sent directory may create its .nomedia file.
		return getVideoSentDirectory().equals(file.getParentFile());
	}
	
	@Override
	public boolean existInImageSentDirectory(File file) throws IOException {
		return getImagesSentDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInAudioSentDirectory(File file) throws IOException {
		return getAudioSentDirectory().equals(file.getParentFile());
	}
	
	@Override
	public boolean existInDocumentSentDirectory(File file) throws IOException {
		return getDocumentsSentDirectory().equals(file.getParentFile());
	}

	@Override
	public boolean existInCache(File file) {
		// The file's name is rebuilt inside the current cache directory. The result is true only
		// when the file sits directly in that directory, and that directory depends on mount
		// state.
		File cache = new File(getCacheDirectory(), file.getName());
		return cache.equals(file);
	}

	/**
	 * Returns a File that did not exist when it was checked; nothing is created on disk.
	 */
	private File createUniqueFile(File directory, String filename) {
		String baseName = FilenameUtils.getBaseName(filename);
		String extension = FilenameUtils.getExtension(filename);
		File file = new File(directory, filename);
		if (file.exists()) {
			// Any "(n)" index already present is stripped first, so asking for "a(3).jpg" gives
			// candidates "a.jpg", "a(2).jpg" and so on instead of "a(3)(2).jpg". If the stripped
			// name is free, it is returned as is.
			filename = removeIndexFromFilename(filename);
			baseName = FilenameUtils.getBaseName(filename);
			file = new File(directory, filename);
			// Numbering starts at 2. If "photo.jpg" and "photo(2).jpg" both exist, a request for
			// "photo.jpg" resolves to "photo(3).jpg".
			int index = 2;
			while (file.exists()) {
				// Locale.ROOT keeps the index digits in ASCII whatever the device locale.
				filename = String.format(Locale.ROOT, "%s(%d).%s", baseName, index, extension);
				file = new File(directory, filename);
				index++;
			}
		}
		return file;
	}

	private String removeIndexFromFilename(String filename) {
		String extension = FilenameUtils.getExtension(filename);
		// Only the first "(digits)." that is directly followed by the extension is replaced, so
		// "clip(4).mp4" becomes "clip.mp4". Empty parentheses also match because of \d*.
		return filename.replaceFirst("\\(\\d*\\)\\." + extension, "." + extension);
	}

	@Override
	public Uri createUri(File file) {
		// Files under the current app directory get a content URI from FileProvider, with the
		// package name as authority. Any other path becomes a plain file URI.
		if (file.getAbsolutePath().startsWith(getVoiceAppDirectory().getAbsolutePath())) {
			return FileProvider.getUriForFile(context, context.getPackageName(), file);
		} else {
			return Uri.fromFile(file);
		}
	}

	/**
	 * The parameter is used as a file name, and the same holds for the three helpers below.
	 */
	private File createImagesSentFile(String jid) throws IOException {
		return createUniqueFile(getImagesSentDirectory(), jid);
	}

	private File createVideoSentFile(String jid) throws IOException {
		return createUniqueFile(getVideoSentDirectory(), jid);
	}

	private File createAudioSentFile(String jid) throws IOException {
		return createUniqueFile(getAudioSentDirectory(), jid);
	}

	private File createDocumentsSentFile(String jid) throws IOException {
		return createUniqueFile(getDocumentsSentDirectory(), jid);
	}

	private File getImagesSentDirectory() throws IOException {
		// All Sent directories are resolved through getSentDirectory, which creates the folder and
		// its .nomedia marker.
		return getSentDirectory(getImagesDirectory());
	}

	private File getAudioSentDirectory() throws IOException {
		return getSentDirectory(getAudioDirectory());
	}

	private File getVideoSentDirectory() throws IOException {
		return getSentDirectory(getVideoDirectory());
	}

	private File getDocumentsSentDirectory() throws IOException {
		return getSentDirectory(getDocumentsDirectory());
	}

	@Override
	public File createUniqueAudioFile(String filename) {
		return createUniqueFile(getAudioDirectory(), filename);
	}
	
	@Override
	public File createUniqueDocumentFile(String filename) {
		return createUniqueFile(getDocumentsDirectory(), filename);
	}	
	
	@Override
	public File createUniqueImageFile(String filename) {
		return createUniqueFile(getImagesDirectory(), filename);
	}
	
	@Override
	public File createUniqueImageThumbFile(String filename) {
		return createUniqueFile(getThumbImageDirectory(), filename);
	}	

	@Override
	public File createUniqueVideoFile(String filename) {
		return createUniqueFile(getVideoDirectory(), filename);
	}
	
	@Override
	public File createUniqueVideoThumbFile(String filename) {
		return createUniqueFile(getThumbVideoDirectory(), filename);
	}	
	
	@Override
	public File createProfilePictureFile(String jid) {
		// Unlike the other create methods, this returns a fixed path per jid without checking
		// whether the file exists.
		return new File(getProfilePicturesDirectory(), createProfilePictureName(jid));
	}

	@Override
	public File createThumbProfilePictureFile(String jid) {
		return new File(getThumbProfilePictureDirectory(), createProfilePictureName(jid));
	}

	private String createProfilePictureName(String jid) {
		// For a jid value j the stored name is "j.jpg", whatever the image's actual format.
		return jid + ".jpg";
	}

	@Override
	public File createCacheFile(String prefix, String mime) {
		// The name is the prefix, the current timestamp formatted by DateUtil, a dot, and the
		// extension mapped from the MIME type. It is then made unique in the cache directory.
		String filename = prefix + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mime);
		return createCacheFile(filename);
	}

	@Override
	public File createCacheFile(String filename) {
		return createUniqueFile(getCacheDirectory(), filename);
	}	
	
	@Override
	public File createImageShareCacheFile(String mime) {
		// The four share methods below follow the same pattern and differ only in prefix.
		return createCacheFile("IMG-SHARE_", mime);
	}
	
	@Override
	public File createVideoShareCacheFile(String mime) {
		return createCacheFile("VID-SHARE_", mime);
	}
	
	@Override
	public File createAudioShareCacheFile(String mime) {
		return createCacheFile("AUD-SHARE_", mime);
	}
	
	@Override
	public File createVoiceAudioShareCacheFile(String mime) {
		return createCacheFile("VOICE-SHARE_", mime);
	}
	
	@Override
	public File createDocumentShareCacheFile(String mime) {
		return createCacheFile("DOC-SHARE_", mime);
	}	

	@Override
	public File createVoiceAudioCacheFile() {
		// The extension is always .3gp here, independent of any MIME type.
		String filename = "VOICE_" + DateUtil.formatCurrentFileDateTime() + ".3gp";
		return createCacheFile(filename);
	}
	
	@Override
	public File getCacheDirectory() {
		// Mount state is checked on every call, so the external and internal cache can alternate
		// across calls.
		return isMounted() ? context.getExternalCacheDir() : context.getCacheDir();
	}	

	private File copy(byte[] bytes, File imageFile) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

		try {
			// Commons IO creates missing parent directories and overwrites an existing target
			// file.
			FileUtils.copyInputStreamToFile(inputStream, imageFile);
		} finally {
			inputStream.close();
		}

		return imageFile;
	}

	@Override
	public void deleteAll(List<URI> filesToDelete) {
		// Each URI is handled by delete, which skips null entries; the list itself must not be
		// null.
		for (URI uri : filesToDelete) {
			delete(uri);
		}
	}

	@Override
	public void delete(URI uri) {
		if (uri == null) {
			return;
		}
		// Only the path part of the URI is used. The delete result is ignored, so a failed delete
		// passes silently.
		File file = new File(uri.getPath());
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes the complete VoiceApp file system directory and all of its contents!
	 *
	 * @throws IOException Thrown if the directory could not be deleted.
	 */
	@Override
	public void deleteVoiceAppDirectory() throws IOException {
		// The directory removed depends on mount state. When storage is unmounted this is the
		// internal app directory, and getVoiceAppDirectory creates it just before removal.
		FileUtils.deleteDirectory(getVoiceAppDirectory());
	}

	@Override
	public void deleteInternalVoiceAppDirectory(File... excludes) {
		deleteDirectory(getInternalVoiceAppDirectory(), excludes);
	}

	/**
	 * Deletes depth-first: contents go before the directory itself. An excluded path is left
	 * untouched and reported as true. Because its ancestors then stay non-empty, their delete
	 * calls fail and return false, and child results are not checked. Excludes are matched with
	 * File.equals, so they must use the same path form as the listing.
	 */
	private boolean deleteDirectory(File dir, File... excludes) {
		for (File exclude : excludes) {
			if (dir.equals(exclude)) {
				return true;
			}
		}
		// listFiles returns null for plain files and unreadable directories, so recursion stops
		// there and the entry is deleted directly.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file, excludes);
			}
		}
		return dir.delete();
	}

	@Override
	public File getThumbProfilePictureDirectory() {
		// Thumbnails always live under the internal app directory, even when external storage is
		// mounted.
		File thumbProfilePicturesDir = new File(getThumbDirectory(), "VoiceApp Profile Pictures");
		thumbProfilePicturesDir.mkdirs();
		return thumbProfilePicturesDir;
	}

	@Override
	public File getThumbImageDirectory() {
		File thumbImagesDir = new File(getThumbDirectory(), "VoiceApp Images");
		thumbImagesDir.mkdirs();
		return thumbImagesDir;
	}	

	@Override
	public File getThumbVideoDirectory() {
		File thumbVideosDir = new File(getThumbDirectory(), "VoiceApp Video");
		thumbVideosDir.mkdirs();
		return thumbVideosDir;
	}	
	
	private File getThumbDirectory() {
		// The dot prefix hides the folder in directory listings that skip hidden entries.
		File thumbDir = new File(getInternalVoiceAppDirectory(), ".Thumb");
		thumbDir.mkdirs();
		return thumbDir;
	}	

	@Override
	public File getImagesDirectory() {
		return getMediaSubDirectory("VoiceApp Images");
	}

	private File getDocumentsDirectory() {
		return getMediaSubDirectory("VoiceApp Documents");
	}	
	
	private File getSentDirectory(File parent) throws IOException {
		// getSentDirectory creates the Sent folder and drops an empty .nomedia file into it, which
		// asks Android media scanners to skip the folder. createNewFile can throw IOException,
		// which is why every Sent getter declares it.
		File sent = new File(parent, "Sent");
		sent.mkdirs();
		File noMedia = new File(sent, ".nomedia");
		if (!noMedia.exists()) {
			noMedia.createNewFile();
		}
		
		return sent;
	}

	private File getAudioDirectory() {
		return getMediaSubDirectory("VoiceApp Audio");
	}		
	
	@Override
	public File getVideoDirectory() {
		return getMediaSubDirectory("VoiceApp Video");
	}

	private File getProfilePicturesDirectory() {
		return getMediaSubDirectory("VoiceApp Profile Pictures");
	}

	private File getMediaSubDirectory(String path) {
		// The mkdirs result is ignored; if creation fails, the File is still returned.
		File dir = new File(getMediaDirectory(), path);
		dir.mkdirs();
		return dir;
	}

	@Override
	public File getMediaDirectory() {
		File mediaDir = new File(getVoiceAppDirectory(), "Media");
		mediaDir.mkdirs();
		return mediaDir;
	}

	@Override
	public File getVoiceAppDirectory() {
		// getExternalFilesDir(null) points to app-specific external storage, so no storage
		// permission is needed for this path.
		File appDir = isMounted() ? new File(context.getExternalFilesDir(null), "VoiceApp") : getInternalVoiceAppDirectory();
		appDir.mkdirs();
		return appDir;
	}

	private boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public File getInternalVoiceAppDirectory() {
		File appDir = new File(context.getFilesDir(), "VoiceApp");
		appDir.mkdirs();
		return appDir;
	}

	@Override
	public ProfilePicture getProfilePicture(String jidWithoutResource) {
		// Thumbnail and full picture are checked separately, so the result may carry only one of
		// the two URIs.
		ProfilePicture picture = new ProfilePicture();
		File thumbProfilePicture = createThumbProfilePictureFile(jidWithoutResource);
		if (thumbProfilePicture.exists()) {
			// Zero-length files are treated as missing and removed, so an empty file left on disk
			// is not reported.
			if (thumbProfilePicture.length() == 0) {
				thumbProfilePicture.delete();
			} else {
				picture.setThumb(thumbProfilePicture.toURI());
			}
		}
		File largeProfilePicture = createProfilePictureFile(jidWithoutResource);
		if (largeProfilePicture.exists()) {
			if (largeProfilePicture.length() == 0) {
				largeProfilePicture.delete();
			} else {
				picture.setUri(largeProfilePicture.toURI());
			}
		}
		// Returns null rather than an empty object when neither file remains.
		if (picture.getThumb() == null && picture.getUri() == null) {
			return null;
		}
		// The MIME type is fixed, matching the ".jpg" names used for stored pictures.
		picture.setMimeType("image/jpeg");
		return picture;
	}

	@Override
	public void deleteProfilePicture(String jid) {
		// Both URIs go through delete, which ignores null, so a picture with only a thumbnail or
		// only a full image is still cleaned up.
		ProfilePicture profilePicture = getProfilePictureByJid(jid);
		if (profilePicture != null) {
			delete(profilePicture.getUri());
			delete(profilePicture.getThumb());
		}
	}

	@Override
	public ProfilePicture getProfilePictureByJid(String jid) {
		// Files are looked up under JidUtil.createName(jid), not the raw jid, so callers storing
		// pictures must use that same name.
		return getProfilePicture(JidUtil.createName(jid));
	}	

}
