package de.belvezo.messenger.backup

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belvezo.messenger.R
import de.belvezo.messenger.backup.data.toAccountBackup
import de.belvezo.messenger.backup.data.toChatBackup
import de.belvezo.messenger.backup.data.toGroupEventBackup
import de.belvezo.messenger.backup.data.toMessageBackup
import de.belvezo.messenger.backup.data.toMetadataBackup
import de.belvezo.messenger.backup.data.toParticipantBackup
import de.belvezo.messenger.backup.data.AccountBackup
import de.belvezo.messenger.backup.data.ChatBackup
import de.belvezo.messenger.backup.data.GroupEventBackup
import de.belvezo.messenger.backup.data.MessageBackup
import de.belvezo.messenger.backup.data.MetadataBackup
import de.belvezo.messenger.backup.data.ParticipantBackup
import de.belvezo.messenger.backup.preferences.Emoji
import de.belvezo.messenger.backup.preferences.RecentEmojis
import de.belvezo.messenger.backup.preferences.VoiceAppPreferences
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.service.repository.GroupChatRepository
import de.belvezo.messenger.service.repository.GroupEventRepository
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.service.repository.MetadataRepository
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.Settings
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import timber.log.Timber

/**
 * This class is responsible for backing up the database, preferences and media files.
 *
 * @param context the context
 * @param uri the uri where the backup should be saved
 *
 * @see BackupRestoreCoroutine
 */
class BackupCoroutine(private val context: Context, private val uri: Uri) : BackupRestoreCoroutine(context) {

    companion object {
        private const val TAG = "BackupCoroutine"
    }

    /**
     * Repositories are taken from the ServiceManager singleton once, when this object is
     * constructed.
     */
    private val fileSystemService = ServiceManager.getInstance().fileSystemService
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val chatRepository = ServiceManager.getInstance().chatRepository
    private val groupEventRepository = ServiceManager.getInstance().groupEventRepository
    private val messageRepository = ServiceManager.getInstance().messageRepository
    private val metadataRepository = ServiceManager.getInstance().metadataRepository
    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository

    /**
     * Stays null until run opens the dialog; every use goes through ?. so message updates are
     * skipped while it is absent.
     */
    private var progressDialog : Pair<AlertDialog, TextView>? = null

    /**
     * This method backups the database, preferences and media files.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override suspend fun run()   {
        // The dialog is a UI object, so it must be created on the main thread even though run may
        // be called from a background dispatcher.
        withContext(Dispatchers.Main) {
            progressDialog = DialogUtil.openCircularProgressDialog(
                context,
                R.string.dialog_backup_title,
                R.string.dialog_backup_message
            )
        }
        // The archive is built in a local cache file first and only copied to the target uri once
        // complete. A document picker's last segment may hold a folder path ("primary:Download/x.zip"),
        // so only the file name is taken.
        val cacheFile = fileSystemService.createCacheFile(uri.lastPathSegment?.substringAfterLast('/'))

        try {
            // The zip stream must be closed (end of this use block) before the cache file is
            // copied, because closing writes the archive's central directory; copying earlier
            // would produce an unreadable archive.
            FileOutputStream(cacheFile).use { fileOutputStream ->
                ZipOutputStream(BufferedOutputStream(fileOutputStream)).use { zipOutputStream ->

                    // backup data
                    backupData(zipOutputStream)

                    // backup preferences
                    backupPreferences(zipOutputStream)

                    // backup VoiceApp directory
                    backupInternalVoiceAppDir(zipOutputStream)
                    // Written after the internal directory, so its entries follow the internal
                    // ones in the archive.
                    backupExternalVoiceAppDir(zipOutputStream)

                    // backup media files (images and videos)
                    backupMediaFiles(zipOutputStream)

                }
            }

            // copy the backup zip file to the uri
            context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                FileInputStream(cacheFile).use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: throw IOException("Could not open $uri for writing")

            Timber.tag(TAG).d("Backup successfully created: ${uri.path}")
            // Success is reported only after the copy to the target uri has finished without
            // throwing.
            showToast(context, context.getString(R.string.toast_backup_success))

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Backup failed: ${e.message}")

            showToast(context, context.getString(R.string.toast_backup_failed, e.message))

            // Failures are also reported to Crashlytics after the user has been notified.
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            // Runs on success and failure alike, so the cache copy never outlives the run; the
            // dialog is dismissed on the main thread because it is a UI object.
            cacheFile.delete()

            // dismiss progress dialog
            withContext(Dispatchers.Main) {
                progressDialog?.first?.dismiss()
            }
        }
    }


    //region backup data

    /**
     * This method backups the data (account, chats, messages, etc.) to the zip output stream as json file.
     *
     * @param zipOutputStream the zip output stream
     */
    @OptIn(ExperimentalSerializationApi::class)
    private suspend fun backupData(zipOutputStream: ZipOutputStream) {

        // backup account
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_account))
        // Without an account, no account.json entry is written.
        val account = accountRepository.account
        if (account != null) {
            val accountBackup = account.toAccountBackup()
            // serialize account to json
            val accountJson = Json.encodeToString(AccountBackup.serializer(), accountBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/account.json"))
            // Kotlin's toByteArray encodes as UTF-8, so every json entry in the archive is UTF-8.
            zipOutputStream.write(accountJson.toByteArray())
            zipOutputStream.closeEntry()
        }

        // backup chat
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_chats))
        // A null result skips chat.json entirely.
        val chats = chatRepository.all
        if (chats != null) {
            val chatsBackup = chats.map { chat -> chat.toChatBackup() }
            // serialize chat to json
            val chatJson = Json.encodeToString(ListSerializer(ChatBackup.serializer()), chatsBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/chat.json"))
            zipOutputStream.write(chatJson.toByteArray())
            zipOutputStream.closeEntry()
        }

        // backup group events
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_group_events))
        val groupEvents = groupEventRepository.getAll()
        // This list is not nullable; an empty list writes no group_event.json, while the other
        // lists below write "[]" when empty and are skipped only when null.
        if (groupEvents.isNotEmpty()) {
            val groupEventBackup = groupEvents.map { groupEvent -> groupEvent.toGroupEventBackup() }

            // serialize group event to json
            val groupEventEventJson =
                Json.encodeToString(ListSerializer(GroupEventBackup.serializer()), groupEventBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/group_event.json"))
            zipOutputStream.write(groupEventEventJson.toByteArray())
            zipOutputStream.closeEntry()
        }

        // backup message
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_messages))
        val message = messageRepository.all
        if (message != null) {
            val messageBackup = message.map { msg -> msg.toMessageBackup() }

            // serialize message to json
            val messageJson =
                Json.encodeToString(ListSerializer(MessageBackup.serializer()), messageBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/message.json"))
            zipOutputStream.write(messageJson.toByteArray())
            zipOutputStream.closeEntry()
        }

        // backup metadata
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_metadata))
        val metadata = metadataRepository.all
        if (metadata != null) {
            val metadataBackup = metadata.map { data -> data.toMetadataBackup() }

            // serialize metadata to json
            val metadataJson =
                Json.encodeToString(ListSerializer(MetadataBackup.serializer()), metadataBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/metadata.json"))
            zipOutputStream.write(metadataJson.toByteArray())
            zipOutputStream.closeEntry()
        }

        // backup group participants
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_group_participants))
        val participant = groupChatRepository.allParticipants
        if (participant != null) {
            val participantBackup = participant.map { p -> p.toParticipantBackup() }

            // serialize participant to json
            val participantJson =
                Json.encodeToString(ListSerializer(ParticipantBackup.serializer()), participantBackup)

            zipOutputStream.putNextEntry(ZipEntry("data/participant.json"))
            zipOutputStream.write(participantJson.toByteArray())
            zipOutputStream.closeEntry()
        }
    }

    //endregion

    //region backup preferences

    /**
     * This method backups the preferences (settings, recently used emojis, etc.) to the zip output stream as json file.
     *
     * @param zipOutputStream the zip output stream
     */
    @OptIn(ExperimentalSerializationApi::class)
    private suspend fun backupPreferences(zipOutputStream: ZipOutputStream) {
        // backup preferences (settings, recently used emojis, etc.)
        val theme = Settings.getTheme(context)
        val lastOnline = Settings.isLastOnline(context)
        val autoRead = Settings.getAutoRead(context)
        val autoDownload = Settings.getAutoDownload(context)
        val lastEditState = Settings.getLastEditState(context)

        // create preferences object
        setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_voiceapp_preferences))
        // Settings are read first and combined into one object, so they are stored as a single
        // preferences json entry.
        val preferences = VoiceAppPreferences(theme, lastOnline, autoRead, autoDownload, lastEditState)

        // serialize to json
        val json = Json.encodeToString(preferences)

        // Always written, unlike the data entries, which depend on repository results.
        zipOutputStream.putNextEntry(ZipEntry("preferences/voiceapp_preferences.json"))
        zipOutputStream.write(json.toByteArray())
        zipOutputStream.closeEntry()

        // backup recently used emojis
        val recentlyUsedEmojis = loadRecentEmojisFromPreferences()
        // With no stored emojis, no recent_emojis.json entry is written.
        if (recentlyUsedEmojis != null) {
            // serialize to json
            setProgressDialogMessage(progressDialog?.second, context.getString(R.string.backup_recently_used_emojis))
            val emojiJson = Json.encodeToString(recentlyUsedEmojis)

            zipOutputStream.putNextEntry(ZipEntry("preferences/recent_emojis.json"))
            zipOutputStream.write(emojiJson.toByteArray())
            zipOutputStream.closeEntry()
        }
    }

    /**
     * This method loads the recently used emojis from the shared preferences.
     * The recently used emojis are saved in the shared preferences as following format: eurishcat;111~flag;400
     * Where "~" is the delimiter for the emojis and ";" is the delimiter for the number of time the emoji was used and the name of the emoji.
     *
     * @return the recently used emojis as [RecentEmojis] object or null if no recently used emojis are saved
     */
    private fun loadRecentEmojisFromPreferences(): RecentEmojis? {
        // load recently used emojis from preferences
        val recentlyUsedEmojis = getRecentEmojis()
        if (recentlyUsedEmojis != null) {
            return RecentEmojis(
                recentlyUsedEmojis
                    .split("~")
                    .mapNotNull { emoji ->
                        val emojiSplit = emoji.split(";")
                        // Only items with exactly one ";" are kept, and a count that is not a
                        // number becomes 0. Example: "a;5~b;x~c" gives Emoji("a", 5) and
                        // Emoji("b", 0); "c" is dropped.
                        if (emojiSplit.size == 2) {
                            Emoji(
                                emojiSplit[0],
                                emojiSplit[1].toLongOrNull() ?: 0L
                            )
                        } else {
                            null
                        }
                    }
            )
        }
        // Null only when nothing is stored; a stored value with no valid items still yields a
        // RecentEmojis with an empty list.
        return null
    }

    //endregion

    //region backup VoiceApp/*  directory

    /**
     * This method backups the VoiceApp directory to the zip output stream. (internal storage)
     *
     * @param zipOutputStream the zip output stream
     */
    private suspend fun backupInternalVoiceAppDir(zipOutputStream: ZipOutputStream) {
        // internal voice app directory
        val internalVoiceAppDir = fileSystemService.internalVoiceAppDirectory
        if (internalVoiceAppDir.exists()) {
            setProgressDialogMessage(progressDialog?.second, String.format(context.getString(R.string.backup_internal_voiceapp_dir), internalVoiceAppDir.name))
            // Entries land under "media/internal/<directory name>/".
            addDirectoryToZip(internalVoiceAppDir, zipOutputStream, "media/internal")
        }
    }

    /**
     * This method backups the VoiceApp directory to the zip output stream. (external storage)
     *
     * @param zipOutputStream the zip output stream
     */
    private suspend fun backupExternalVoiceAppDir(zipOutputStream: ZipOutputStream)  {
        // external voice app directory
        val externalVoiceAppDir = fileSystemService.externalVoiceAppDirectory
        // The external directory may be null or missing; either way, nothing is written under
        // media/external from it.
        if (externalVoiceAppDir != null && externalVoiceAppDir.exists()) {
            setProgressDialogMessage(progressDialog?.second, String.format(context.getString(R.string.backup_external_voiceapp_dir), externalVoiceAppDir.name))
            // addDirectoryToZip appends the directory's own name, so entries land under
            // "media/external/<directory name>/".
            addDirectoryToZip(externalVoiceAppDir, zipOutputStream, "media/external")
        }
    }

    /**
     * This method backups the media files (images and videos) to the zip output stream.
     *
     * @param zipOutputStream the zip output stream
     */
    private suspend fun backupMediaFiles(zipOutputStream: ZipOutputStream) {
        // VoiceApp/Images directory
        val imageDir = MediaStore.getAllMedia(context, FileSystemService.IMAGES_DIR, MediaType.IMAGE)
        // VoiceApp/Video directory
        val videoDir = MediaStore.getAllMedia(context, FileSystemService.VIDEO_DIR, MediaType.VIDEO)

        // Empty media lists add no entries and leave the dialog message unchanged.
        if (imageDir.isNotEmpty()) {
            setProgressDialogMessage(progressDialog?.second, String.format(context.getString(R.string.backup_images_dir), FileSystemService.IMAGES_DIR))
            // Images go to "media/external/<IMAGES_DIR>/<title>", so two items with the same title
            // map to the same entry name and the second is skipped.
            addMediaFilesToZip(context, imageDir, zipOutputStream, "media/external/${FileSystemService.IMAGES_DIR}")
        }
        if (videoDir.isNotEmpty()) {
            setProgressDialogMessage(progressDialog?.second, String.format(context.getString(R.string.backup_video_dir), FileSystemService.VIDEO_DIR))
            addMediaFilesToZip(context, videoDir, zipOutputStream, "media/external/${FileSystemService.VIDEO_DIR}")
        }
    }

    //endregion

    //region util

    /**
     * This method adds a json file to the zip output stream.
     *
     * @param zipOutputStream the zip output stream
     * @param data the data that should be saved
     * @param jsonPath the path of the json file
     */
    @OptIn(ExperimentalSerializationApi::class)
    private inline fun <reified T> addJsonToZip(zipOutputStream: ZipOutputStream, data: T, jsonPath: String) {
        // T must be reified so that Json can resolve the serializer for the concrete type at the
        // call site.
        val json = Json.encodeToString(data)
        zipOutputStream.putNextEntry(ZipEntry(jsonPath))
        zipOutputStream.write(json.toByteArray())
        zipOutputStream.closeEntry()
    }

    /**
     * This method adds a file to the zip output stream.
     *
     * @param file the file that should be added
     * @param zipOutputStream the zip output stream
     * @param parentDir the parent directory of the file
     */
    private fun addFileToZip(file: File, zipOutputStream: ZipOutputStream, parentDir: String) {
        // The file is opened before its entry is started, so an unreadable file throws before any
        // entry is written. Unlike media files, this exception is not caught here and aborts the
        // whole backup in run.
        file.inputStream().use { inputStream ->
            // create entry file with path plus parent directory
            val entryPath =
                if (parentDir.isNotEmpty()) {
                    "$parentDir/${file.name}"
                } else {
                    file.name
                }

            // Example: a file "a.txt" inside a directory "VoiceApp", added with parentDir
            // "media/internal", becomes the entry "media/internal/VoiceApp/a.txt".
            zipOutputStream.putNextEntry(ZipEntry(entryPath))
            inputStream.copyTo(zipOutputStream)
            zipOutputStream.closeEntry()
        }
    }

    /**
     * This method recursively adds a directory to the zip output stream.
     *
     * @param directory the directory that should be added
     * @param zipOutputStream the zip output stream
     * @param parentDir the parent directory of the directory
     */
    private fun addDirectoryToZip(directory: File, zipOutputStream: ZipOutputStream, parentDir: String) {
        // create entry directory with path plus parent directory
        val entryPath =
            if (parentDir.isNotEmpty()){
                "$parentDir/${directory.name}"
            } else {
                // With an empty parentDir the directory's own name becomes the top level of the
                // archive path.
                directory.name
            }

        // add all files and directories to zip
        directory.listFiles()?.forEach { file ->
            if (file.isDirectory) {
                addDirectoryToZip(file, zipOutputStream, entryPath)
            } else {
                addFileToZip(file, zipOutputStream, entryPath)
            }
        }
    }

    /**
     * This method adds media files to a zip output stream.
     *
     * @param context The context.
     * @param mediaFiles The list of media files to add.
     * @param zipOutputStream The zip output stream.
     * @param parentDir The parent directory of the media files.
     */
    private fun addMediaFilesToZip(
        context: Context,
        mediaFiles: List<Media>,
        zipOutputStream: ZipOutputStream,
        parentDir: String
    ) {
        // Each media file is handled on its own: any failure, including a duplicate entry name
        // rejected by the zip stream, is logged and that file is skipped while the backup
        // continues.
        mediaFiles.forEach { mediaFile ->
            val contentResolver: ContentResolver = context.contentResolver
            try {
                // This local uri shadows the backup target uri, so the error log below names the
                // media item, not the backup file.
                val uri = mediaFile.externalUri.toUri()
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    inputStream.use {
                        // create entry directory with path plus parent directory
                        val entryPath =
                        if (parentDir.isNotEmpty()) {
                            "$parentDir/${mediaFile.title}"
                        } else {
                            mediaFile.title
                        }

                        // add media file to zip
                        zipOutputStream.putNextEntry(ZipEntry(entryPath))
                        // Copies in 1 KB chunks until read returns -1 at end of stream; only the
                        // bytes actually read are written, so the last partial chunk is not
                        // padded.
                        val buffer = ByteArray(1024)
                        var length: Int
                        while (inputStream.read(buffer).also { length = it } != -1) {
                            zipOutputStream.write(buffer, 0, length)
                        }
                        zipOutputStream.closeEntry()
                    }
                } else {
                    // A null stream means the content provider could not open the item; it is
                    // logged and skipped.
                    Timber.tag(TAG).e("Failed to open uri: $uri")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e("Failed to copy file to zip: ${e.message}")
            }
        }
    }

    //endregion

}
