/*
 * Maps each media kind to a fixed directory layout and creates, copies, finds and deletes files in
 * it. The root is a VoiceApp folder in the app's external files directory when external storage is
 * mounted, otherwise in internal files storage. Under that root, Media holds one folder per kind,
 * and each kind can have a Sent subfolder marked with .nomedia, while thumbnails always sit under
 * the internal VoiceApp/.Thumb. Copy methods first pick a destination, a free name from
 * createUniqueFile or a fixed profile-picture name, and then write bytes or copy a file there.
 * Directory getters call mkdirs on every call, so callers never create folders themselves.
 */
package de.belvezo.messenger.service;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import de.belvezo.messenger.media.util.MimeType;
import de.belvezo.messenger.service.domain.ProfilePicture;
import de.belvezo.messenger.util.DateUtil;
import de.belvezo.messenger.util.FileUtil;
import de.belvezo.messenger.util.JidUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileSystemService {

    public static String MEDIA_DIR = "Media";
    public static String VOICE_APP_DIR = "VoiceApp";
    /**
     * Folder names are built from VOICE_APP_DIR, so this one resolves to "VoiceApp Images"; the
     * same name is reused under both Media and .Thumb.
     */
    public static String IMAGES_DIR = VOICE_APP_DIR + " Images";
    public static String GIFS_DIR = VOICE_APP_DIR + " GIFs";
    public static String AUDIO_DIR = VOICE_APP_DIR + " Audio";
    public static String VIDEO_DIR = VOICE_APP_DIR + " Video";
    public static String DOCUMENTS_DIR = VOICE_APP_DIR + " Documents";
    public static String PROFILE_PICTURE_DIR = VOICE_APP_DIR + " Profile Pictures";
    public static String THUMB_DIR = ".Thumb";
    public static String SENT_DIR = "Sent";
    public static String NOMEDIA_FILE = ".nomedia";

    /**
     * Used to resolve the app-private files and cache directories and as the FileProvider context;
     * the constructor rejects null, so it is never null here.
     */
    private final Context context;

    public FileSystemService(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        this.context = context;
    }

    /**
     * Loads the whole file into a byte array and writes it under a free name in the documents Sent
     * folder.
     */
    public File copyToDocumentsSentDirectory(File content, String name) throws IOException {
        return copyToDocumentsSentDirectory(FileUtil.toByteArray(content), name);
    }

    /**
     * Copies onto disk under a free name in the cache directory; the source file is left in place.
     */
    public File copyToCacheDirectory(File content, String name) throws IOException {

        File contentFile = createUniqueFile(getCacheDirectory(), name);

        FileUtils.copyFile(content, contentFile);

        return contentFile;
    }

    /**
     * Unlike the other copy targets, the name is fixed (jid plus .jpg), so a later copy for the
     * same jid overwrites the earlier picture.
     */
    public File copyToProfilePictureDirectory(byte[] content, String name) throws IOException {
        return copy(content, createProfilePictureFile(name));
    }

    public File copyToThumbProfilePictureDirectory(byte[] content, String name) throws IOException {
        return copy(content, createThumbProfilePictureFile(name));
    }

    /**
     * IOUtils.toByteArray reads the whole URI content into memory before it is written out.
     */
    public File copyToProfilePictureDirectory(URI content, String name) throws IOException {
        return copyToProfilePictureDirectory(IOUtils.toByteArray(content), name);
    }

    public File copyToThumbProfilePictureDirectory(URI content, String name) throws IOException {
        return copyToThumbProfilePictureDirectory(IOUtils.toByteArray(content), name);
    }

    /**
     * Sent copies go to Media/<kind>/Sent, which getSentDirectory creates together with its
     * .nomedia marker.
     */
    public File copyToAudioSentDirectory(File content, String name) throws IOException {

        File contentFile = createAudioSentFile(name);

        FileUtils.copyFile(content, contentFile);

        return contentFile;
    }

    public File copyToVideoSentDirectory(File content, String name) throws IOException {

        File contentFile = createVideoSentFile(name);

        FileUtils.copyFile(content, contentFile);

        return contentFile;
    }

    /**
     * Byte overload that the File overload at copyToImageSentDirectory(File, String) forwards to.
     */
    public File copyToImageSentDirectory(byte[] content, String name) throws IOException {
        return copy(content, createImagesSentFile(name));
    }

    private File copyToDocumentsSentDirectory(byte[] content, String name) throws IOException {
        return copy(content, createDocumentsSentFile(name));
    }

    /**
     * GIF and image thumbnails for sent items go to a Sent folder under the internal .Thumb tree,
     * not under Media.
     */
    public File copyToThumbGifSentDirectory(byte[] content, String name) throws IOException {
        return copy(content, createUniqueFile(getSentDirectory(getThumbGifDirectory()), name));
    }

    public File copyToThumbImageSentDirectory(byte[] content, String name) throws IOException {
        return copy(content, createUniqueFile(getSentDirectory(getThumbImageDirectory()), name));
    }

    public File copyToImageSentDirectory(File content, String name) throws IOException {
        return copyToImageSentDirectory(FileUtil.toByteArray(content), name);
    }

    /**
     * Received media lands directly in the Media/<kind> folder, without a Sent level.
     */
    public File copyToVideoDirectory(File content, String name) throws IOException {

        File contentFile = createUniqueVideoFile(name);
        FileUtils.copyFile(content, contentFile);

        return contentFile;
    }

    public File copyToThumbImageDirectory(byte[] content, String name) throws IOException {
        return copy(content, createUniqueFile(getThumbImageDirectory(), name));
    }

    public File copyToImageDirectory(File content, String name) throws IOException {

        File contentFile = createUniqueImageFile(name);
        FileUtils.copyFile(content, contentFile);

        return contentFile;
    }

    public File copyToThumbVideoDirectory(byte[] content, String name) throws IOException {
        return copy(content, createUniqueFile(getThumbVideoDirectory(), name));
    }

    public File copyToThumbVideoSentDirectory(byte[] content, String name) throws IOException {
        return copy(content, createUniqueFile(getSentDirectory(getThumbVideoDirectory()), name));
    }

    /**
     * Reuses the source file's own name as the requested name, so a clash yields an indexed
     * variant.
     */
    public File copyToThumbImageSentDirectory(File content) throws IOException {
        return copyToThumbImageSentDirectory(FileUtil.toByteArray(content), content.getName());
    }

    public File copyToThumbVideoSentDirectory(File content) throws IOException {
        return copyToThumbVideoSentDirectory(FileUtil.toByteArray(content), content.getName());
    }

    public File copyToGifSentDirectory(File content, String name) throws IOException {
        return copy(FileUtil.toByteArray(content), createGifsSentFile(name));
    }

    /**
     * Compares only the parent path via File.equals; a file in a deeper subfolder, or one given by
     * a differently spelled path, does not match.
     */
    public boolean existInThumbVideoDirectory(File file) {
        return getThumbVideoDirectory().equals(file.getParentFile());
    }

    public boolean existInVideoDirectory(File file) {
        return getVideoDirectory().equals(file.getParentFile());
    }

    public boolean existInThumbImageDirectory(File file) {
        return getThumbImageDirectory().equals(file.getParentFile());
    }

    public boolean existInImageDirectory(File file) {
        return getImagesDirectory().equals(file.getParentFile());
    }

    /**
     * Resolving the Sent folder creates it and its .nomedia file as a side effect, which is why
     * this check can throw IOException.
     */
    public boolean existInVideoSentDirectory(File file) throws IOException {
        return getVideoSentDirectory().equals(file.getParentFile());
    }

    public boolean existInImageSentDirectory(File file) throws IOException {
        return getImagesSentDirectory().equals(file.getParentFile());
    }

    public boolean existInGifSentDirectory(File file) throws IOException {
        return getGifsSentDirectory().equals(file.getParentFile());
    }

    public boolean existInAudioSentDirectory(File file) throws IOException {
        return getAudioSentDirectory().equals(file.getParentFile());
    }

    public boolean existInDocumentSentDirectory(File file) throws IOException {
        return getDocumentsSentDirectory().equals(file.getParentFile());
    }

    /**
     * Rebuilds the path from the cache directory and the file's name and compares paths; it does
     * not check that the file exists.
     */
    public boolean existInCache(File file) {
        return new File(getCacheDirectory(), file.getName()).equals(file);
    }

    /**
     * java.io.File accepts only file: URIs and throws IllegalArgumentException for other schemes.
     */
    public boolean exist(URI file) {
        return new File(file).exists();
    }

    /**
     * Only picks a free name; nothing is written to disk here, so the caller's copy creates the
     * file.
     */
    private File createUniqueFile(File baseDir, String name) {

        String fileExt = FilenameUtils.getExtension(name);
        File targetFile = new File(baseDir, name);

        // If the requested name is free it is used as is; otherwise the search starts from the
        // name without any index.
        if (targetFile.exists()) {

            String targetFileName = de.belvezo.messenger.mediapicker.util.FileUtil.removeIndexFromFilename(name);
            targetFile = new File(baseDir, targetFileName);
            String targetBaseName = FilenameUtils.getBaseName(targetFile.getName());

            // The stripped name itself is checked first, then indexed names from 2 upward, each
            // built with the extension of the original name, until one does not exist.
            int count = 2;
            while (targetFile.exists()) {
                targetFileName = de.belvezo.messenger.mediapicker.util.FileUtil.createIndexFilename(targetBaseName, count, fileExt);
                targetFile = new File(baseDir, targetFileName);
                count++;
            }
        }

        return targetFile;
    }

    /**
     * Files under the VoiceApp root get a FileProvider content Uri with the package name as
     * authority; anything else, such as the cache, gets a plain file Uri.
     */
    public Uri createUri(File file) {

        // getVoiceAppDirectory follows the storage state, so the same file can fall on either side
        // of this check depending on whether external storage is mounted.
        if (file.getAbsolutePath().startsWith(getVoiceAppDirectory().getAbsolutePath())) {
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        }

        return Uri.fromFile(file);
    }

    private File createImagesSentFile(String name) throws IOException {
        return createUniqueFile(getImagesSentDirectory(), name);
    }

    private File createGifsSentFile(String name) throws IOException {
        return createUniqueFile(getGifsSentDirectory(), name);
    }

    private File createVideoSentFile(String name) throws IOException {
        return createUniqueFile(getVideoSentDirectory(), name);
    }

    private File createAudioSentFile(String name) throws IOException {
        return createUniqueFile(getAudioSentDirectory(), name);
    }

    private File createDocumentsSentFile(String name) throws IOException {
        return createUniqueFile(getDocumentsSentDirectory(), name);
    }

    private File getImagesSentDirectory() throws IOException {
        return getSentDirectory(getImagesDirectory());
    }

    private File getGifsSentDirectory() throws IOException {
        return getSentDirectory(getGifsDirectory());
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

    public File createUniqueAudioFile(String name) {
        return createUniqueFile(getAudioDirectory(), name);
    }

    public File createUniqueDocumentFile(String name) {
        return createUniqueFile(getDocumentsDirectory(), name);
    }

    public File createUniqueImageFile(String name) {
        return createUniqueFile(getImagesDirectory(), name);
    }

    public File createUniqueImageThumbFile(String name) {
        return createUniqueFile(getThumbImageDirectory(), name);
    }

    public File createUniqueGifThumbFile(String name) {
        return createUniqueFile(getThumbGifDirectory(), name);
    }

    public File createUniqueGifFile(String name) {
        return createUniqueFile(getGifsDirectory(), name);
    }

    public File createUniqueVideoFile(String name) {
        return createUniqueFile(getVideoDirectory(), name);
    }

    public File createUniqueVideoThumbFile(String name) {
        return createUniqueFile(getThumbVideoDirectory(), name);
    }

    /**
     * Not unique: the path is the same for a given jid each time, which lets getProfilePicture
     * find it again.
     */
    public File createProfilePictureFile(String jid) {
        return new File(getProfilePicturesDirectory(), createProfilePictureName(jid));
    }

    public File createThumbProfilePictureFile(String jid) {
        return new File(getThumbProfilePictureDirectory(), createProfilePictureName(jid));
    }

    /**
     * The fixed .jpg suffix is why getProfilePicture reports image/jpeg.
     */
    private String createProfilePictureName(String jid) {
        return jid + ".jpg";
    }

    /**
     * The name is prefix, then a timestamp, then an extension taken from the MIME type, and
     * createUniqueFile resolves any clash.
     */
    public File createCacheFile(String prefix, String mimeType) {
        return createCacheFile(prefix + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType));
    }

    /**
     * A random UUID keeps the original extension; the name is not checked against existing files.
     */
    public File createUuidCacheFile(String name) {
        return new File(getCacheDirectory(), UUID.randomUUID().toString() + "." + FilenameUtils.getExtension(name));
    }

    public File createCacheFile(String name) {
        return createUniqueFile(getCacheDirectory(), name);
    }

    /**
     * A null name is replaced by a typed prefix, a timestamp and a MIME-derived extension; a given
     * name is kept and only made unique.
     */
    public File createGifShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "GIF-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    public File createImageShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "IMG-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    public File createVideoShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "VID-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    public File createAudioShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "AUD-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    public File createVoiceAudioShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "VOICE-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    public File createDocumentShareCacheFile(String name, String mimeType) {

        if (name == null) {
            name = "DOC-SHARE_" + DateUtil.formatCurrentFileDateTime() + "." + MimeType.getExtensionByMimeType(mimeType);
        }

        return createCacheFile(name);
    }

    /**
     * Voice recordings always get the .3gp extension, whatever format the recorder produces.
     */
    public File createVoiceAudioCacheFile() {
        return createCacheFile("VOICE_" + DateUtil.formatCurrentFileDateTime() + ".3gp");
    }

    /**
     * Prefers the external cache only when storage is mounted and Android actually returns a
     * directory; otherwise it uses internal cache.
     */
    public File getCacheDirectory() {

        File cacheDir = isMounted() ? context.getExternalCacheDir() : null;

        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }

    /**
     * FileUtils.copyInputStreamToFile creates missing parent folders and overwrites an existing
     * destFile.
     */
    public File copy(byte[] file, File destFile) throws IOException {

        try(ByteArrayInputStream in = new ByteArrayInputStream(file)) {

            FileUtils.copyInputStreamToFile(in, destFile);

            return destFile;
        }
    }

    /**
     * A null URI is ignored, and so is a missing file.
     */
    public void delete(URI uri) {

        if (uri != null) {

            // Only the path part of the URI is used, so a file: URI maps to the local path.
            File file = new File(uri.getPath());

            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * getVoiceAppDirectory runs mkdirs first, so the folder exists before
     * FileUtils.deleteDirectory removes it and everything in it.
     */
    public void deleteVoiceAppDirectory() throws IOException {
        FileUtils.deleteDirectory(this.getVoiceAppDirectory());
    }

    /**
     * Clears the internal VoiceApp tree, which includes .Thumb, keeping only the paths passed in.
     */
    public void deleteInternalVoiceAppDirectory(File... excludeFiles) {

        File dir = getInternalVoiceAppDirectory();

        deleteDirectory(dir, excludeFiles);
    }

    /**
     * Depth-first: children are deleted before their parent, so a folder is empty when its own
     * delete runs; listFiles returns null for plain files, which ends the recursion.
     */
    private void deleteDirectory(File dir, File... excludeFiles) {

        File[] files = dir.listFiles();

        if (files != null) {

            for (File file : files) {
                deleteDirectory(file, excludeFiles);
            }
        }

        // Exclusion matches exact paths only. An excluded folder keeps itself but not its
        // contents, because children were already visited, and its parent stays because it is not
        // empty.
        for (File file : excludeFiles) {
            if (dir.equals(file)) {
                return;
            }
        }

        // The boolean result is ignored, so a folder that still has excluded entries remains
        // silently.
        dir.delete();
    }

    public File getThumbProfilePictureDirectory() {

        File dir = new File(getThumbDirectory(), PROFILE_PICTURE_DIR);
        dir.mkdirs();

        return dir;
    }

    public File getThumbGifDirectory() {

        File dir = new File(getThumbDirectory(), GIFS_DIR);
        dir.mkdirs();

        return dir;
    }

    public File getThumbImageDirectory() {

        File dir = new File(getThumbDirectory(), IMAGES_DIR);
        dir.mkdirs();

        return dir;
    }

    public File getThumbVideoDirectory() {

        File dir = new File(getThumbDirectory(), VIDEO_DIR);
        dir.mkdirs();

        return dir;
    }

    /**
     * Thumbnails always live in internal storage, whatever the external storage state.
     */
    private File getThumbDirectory() {

        File dir = new File(getInternalVoiceAppDirectory(), THUMB_DIR);

        dir.mkdirs();

        return dir;
    }

    public File getImagesDirectory() {
        return getMediaSubDirectory(IMAGES_DIR);
    }

    public File getGifsDirectory() {
        return getMediaSubDirectory(GIFS_DIR);
    }

    public File getDocumentsDirectory() {
        return getMediaSubDirectory(DOCUMENTS_DIR);
    }

    /**
     * The .nomedia file tells the Android media scanner to skip the folder, so sent copies do not
     * appear a second time in galleries.
     */
    private File getSentDirectory(File dir) throws IOException {

        File sentDir = new File(dir, SENT_DIR);
        sentDir.mkdirs();

        // create .nomedia file in sent directory.
        File noMediaFile = new File(sentDir, NOMEDIA_FILE);

        // Created once and left empty; later calls find it and skip the creation.
        if (!noMediaFile.exists()) {
            noMediaFile.createNewFile();
        }

        return sentDir;
    }

    private File getAudioDirectory() {
        return getMediaSubDirectory(AUDIO_DIR);
    }

    public File getVideoDirectory() {
        return getMediaSubDirectory(VIDEO_DIR);
    }

    private File getProfilePicturesDirectory() {
        return getMediaSubDirectory(PROFILE_PICTURE_DIR);
    }

    /**
     * Both Media and the requested subfolder are created on each call.
     */
    private File getMediaSubDirectory(String subDir) {

        File dir = new File(getMediaDirectory(), subDir);

        // create media subDir
        dir.mkdirs();

        return dir;
    }

    public File getMediaDirectory() {

        File dir = new File(getVoiceAppDirectory(), MEDIA_DIR);

        // create media dir
        dir.mkdirs();

        return dir;
    }

    /**
     * Switches between external and internal roots on every call, so paths built at different
     * times can point to different trees.
     */
    public File getVoiceAppDirectory() {

        File dir;

        if (isMounted()) {
            dir = new File(context.getExternalFilesDir(null), VOICE_APP_DIR);
        } else {
            // fallback to internal storage
            dir = getInternalVoiceAppDirectory();
        }

        // create VoiceApp subDir
        dir.mkdirs();

        return dir;
    }

    private boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null instead of falling back when storage is not mounted.
     */
    public File getExternalVoiceAppDirectory() {

        if (isMounted()) {

            File path = new File(context.getExternalFilesDir(null), VOICE_APP_DIR);

            // create VoiceApp subDir
            path.mkdirs();

            return path;
        }

        return null;
    }

    public File getInternalVoiceAppDirectory() {

        File path = new File(context.getFilesDir(), VOICE_APP_DIR);

        // create VoiceApp subDir
        path.mkdirs();

        return path;
    }

    /**
     * Expects the name used in the file path; getProfilePictureByJid maps a jid through
     * JidUtil.createName first. Returns null when neither a thumbnail nor a full picture is
     * usable.
     */
    public ProfilePicture getProfilePicture(String jid) {

        ProfilePicture profilePicture = new ProfilePicture();

        File targetFile = createThumbProfilePictureFile(jid);

        if (targetFile.exists()) {

            // Zero-length files count as broken: they are deleted and not reported, so the next
            // lookup no longer sees them.
            if (targetFile.length() == 0) {
                // delete invalid
                targetFile.delete();
            } else {
                profilePicture.setThumb(targetFile.toURI());
            }
        }

        targetFile = createProfilePictureFile(jid);

        if (targetFile.exists()) {

            if (targetFile.length() == 0) {
                // delete invalid
                targetFile.delete();
            } else {
                profilePicture.setUri(targetFile.toURI());
            }
        }

        // A result needs at least one of the two files; either URI may still be null.
        if (profilePicture.getThumb() == null && profilePicture.getUri() == null) {
            return null;
        }

        // Set only when some file was found, matching the .jpg names.
        profilePicture.setMimeType("image/jpeg");

        return profilePicture;
    }

    /**
     * Looks the files up first so that only existing, non-empty files are passed to delete.
     */
    public void deleteProfilePicture(String jid) {

        ProfilePicture profilePicture = getProfilePictureByJid(jid);

        if (profilePicture != null) {
            delete(profilePicture.getUri());
            delete(profilePicture.getThumb());
        }
    }

    public ProfilePicture getProfilePictureByJid(String jid) {
        return getProfilePicture(JidUtil.createName(jid));
    }

    /**
     * Creates an empty file only if none exists; createNewFile throws IOException when the parent
     * folder is missing.
     */
    public void touch(File file) throws IOException {

        if (file != null && !file.exists()) {
            file.createNewFile();
        }
    }
}
