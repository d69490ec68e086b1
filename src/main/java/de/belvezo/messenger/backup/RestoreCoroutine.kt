/*
 * Restores a backup from a zip document given by URI, showing a progress dialog whose message
 * names each restore step. The zip entries are extracted into the file-system service's cache
 * directory. From there, the data JSON files, the internal and external app directories, the
 * preferences and the image and video albums are read in that order. Any exception ends the
 * restore with a failure toast and a Crashlytics report. The cache directory is deleted and the
 * dialog dismissed in every case.
 */
package de.belvezo.messenger.backup

import android.content.Context
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.belvezo.messenger.R
import de.belvezo.messenger.backup.data.AccountBackup
import de.belvezo.messenger.backup.data.ChatBackup
import de.belvezo.messenger.backup.data.GroupEventBackup
import de.belvezo.messenger.backup.data.MessageBackup
import de.belvezo.messenger.backup.data.MetadataBackup
import de.belvezo.messenger.backup.data.ParticipantBackup
import de.belvezo.messenger.backup.data.toAccount
import de.belvezo.messenger.backup.data.toChat
import de.belvezo.messenger.backup.data.toGroupEvent
import de.belvezo.messenger.backup.data.toMessage
import de.belvezo.messenger.backup.data.toMetaData
import de.belvezo.messenger.backup.data.toParticipant
import de.belvezo.messenger.backup.exception.RestoreFailedException
import de.belvezo.messenger.backup.preferences.RecentEmojis
import de.belvezo.messenger.backup.preferences.VoiceAppPreferences
import de.belvezo.messenger.manager.GroupChatManager
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.service.AlbumService
import de.belvezo.messenger.service.FileSystemService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.DatabaseHandler
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.service.repository.ChatRepository
import de.belvezo.messenger.service.repository.GroupChatRepository
import de.belvezo.messenger.service.repository.GroupEventRepository
import de.belvezo.messenger.service.repository.MessageRepository
import de.belvezo.messenger.service.repository.MetadataRepository
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.apache.commons.io.FileUtils
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Takes all of its collaborators from the ServiceManager singleton when it is constructed. One
 * instance restores the single document named by uri.
 */
class RestoreCoroutine(private val context: Context, private val uri: Uri) :
    BackupRestoreCoroutine(context = context) {

    private val databaseHandler: DatabaseHandler = ServiceManager.getInstance().databaseHandler
    private val fileSystemService: FileSystemService = ServiceManager.getInstance().fileSystemService
    private val albumService: AlbumService = ServiceManager.getInstance().albumService

    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val chatRepository: ChatRepository = ServiceManager.getInstance().chatRepository
    private val groupEventRepository: GroupEventRepository =
        ServiceManager.getInstance().groupEventRepository
    private val messageRepository: MessageRepository = ServiceManager.getInstance().messageRepository
    private val metadataRepository: MetadataRepository =
        ServiceManager.getInstance().metadataRepository
    private val groupChatRepository: GroupChatRepository =
        ServiceManager.getInstance().groupChatRepository

    /**
     * Set on the main thread at the start of run and read by every step's setProgressDialogMessage
     * call. The second element is the dialog's message view, so each step is null-safe and does
     * nothing if no view was returned.
     */
    private var progressDialog: Pair<AlertDialog?, TextView?>? = null

    /**
     * Extracts the archive fully before any restore step runs, so each step reads plain files from
     * cacheDir rather than from the stream.
     */
    override suspend fun run() {
        withContext(Dispatchers.Main) {
            progressDialog = DialogUtil.openCircularProgressDialog(
                this@RestoreCoroutine.context,
                R.string.dialog_restore_title,
                R.string.dialog_restore_message
            )
        }
        // Both extraction and cleanup use this directory, so whatever it already held is deleted
        // in the finally block along with the extracted entries.
        var cacheDir = fileSystemService.cacheDirectory

        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }

        // Declared outside the try so that the finally block can close it even when an extraction
        // or restore step throws.
        var zipStream: ZipInputStream? = null
        try {
            val openInputStream =
                ZipInputStream(BufferedInputStream(context.contentResolver.openInputStream(uri)))
            zipStream = openInputStream

            var ze: ZipEntry? = null
            // nextEntry returns null after the last entry, which ends the loop; also copies each
            // entry into ze so the body can read its name and directory flag.
            while (openInputStream.nextEntry?.also { ze = it } != null) {
                val entryName = ze?.name

                // Filter out macOS-specific metadata files
                if (entryName?.startsWith("__MACOSX") == true || entryName?.startsWith("._") == true) {
                    Timber.tag(TAG).d("Skipping unwanted file: $entryName")
                    continue
                }
                // An entry with a null name maps to cacheDir itself, which the containment check
                // below accepts because the two paths are equal.
                val file = File(cacheDir, entryName ?: "")
                // Entries must not be extracted outside of the cache directory
                val cachePath = cacheDir.canonicalPath
                val filePath = file.canonicalPath
                // Canonical paths resolve ".." and links before comparing. For example, an entry
                // named "../x" resolves to the cache directory's parent, matches neither test and
                // is skipped. Appending the separator keeps a sibling such as "cache2" from
                // matching the prefix "cache".
                if (filePath != cachePath && !filePath.startsWith(cachePath + File.separator)) {
                    Timber.tag(TAG).d("Skipping file outside of cache directory: $entryName")
                    continue
                }
                // Creates the parent folders first, because a zip may list a file before its
                // directory entry, or may hold no directory entry at all.
                file.parentFile?.mkdirs()

                // Directory entries carry no data, so they only create the folder.
                if (ze?.isDirectory == true) {
                    file.mkdir()
                    openInputStream.closeEntry()
                    continue
                }
                // copyTo reads only up to the end of the current entry, and use closes the output
                // file even if the copy fails.
                FileOutputStream(file).use { fileOutputStream ->
                    openInputStream.copyTo(
                        fileOutputStream
                    )
                }
                openInputStream.closeEntry()
            }

            // Input data
            restoreData(cacheDir)
            // Input internal files
            restoreInternalVoiceAppDir(cacheDir)
            // Input external files
            restoreExternalVoiceAppDir(cacheDir)

            // Runs after the data and directories are restored. An exception in an earlier step,
            // such as a phone-number mismatch, skips this and every later step.
            restorePreferences(context, cacheDir)
            // Input media files
            restoreMediaFiles(cacheDir)

            // Reached only when every restore step returned without throwing.
            showToast(context, this.context.getString(R.string.toast_restore_success))
            BroadcastManager.sendRestoreCompleted(context)

        } catch (error: Exception) {
            Timber.tag(TAG).e(error, "Restore failed: ${error.message}")

            val errorMessage = this.context.getString(R.string.toast_restore_failed)

            // The failure string is a format pattern that takes the exception message. That
            // message can be null, for example for exceptions created without one.
            showToast(context, String.format(errorMessage, error.message))

            FirebaseCrashlytics.getInstance().recordException(error)
        } finally {
            zipStream?.close()
            // Deletes the whole cache directory recursively, including anything it held before the
            // restore.
            cacheDir.deleteRecursively()
            withContext(Dispatchers.Main) {
                progressDialog?.first?.dismiss()
            }
        }
    }

    /**
     * data/account.json is required, since readText throws if it is missing and that aborts the
     * restore. The other data files are optional, and a missing one skips that category. The phone
     * check happens before clearAllTables, so a backup from another number leaves the database
     * untouched.
     */
    private suspend fun restoreData(cacheDir: File) {
        val loadedAccount =
            Json.decodeFromString<AccountBackup>(File(cacheDir, "data/account.json").readText())

        val phoneNumberFromBackup = loadedAccount.phoneNumber
        val phoneNumber = this.accountRepository.phoneNumber
        if (phoneNumberFromBackup != phoneNumber) {
            Timber.tag(TAG)
                .e("The phone number from backup $phoneNumberFromBackup doesn't match the phone number $phoneNumber from current device")

            val errorMessage = context.getString(
                R.string.restore_failed_expected_phone_number,
                phoneNumber
            )
            throw RestoreFailedException(errorMessage)
        }

        // Read before the tables are cleared, then passed to toAccount together with the backup's
        // account data.
        val lastNickname = this.accountRepository.nickname
        val lastDiscoverability = this.accountRepository.isPublicly

        // Everything after this point writes into empty tables. An exception in a later step
        // leaves only the rows saved up to that point.
        this.databaseHandler.clearAllTables()


        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_account)
        )
        this.accountRepository.register(loadedAccount.toAccount(lastNickname, lastDiscoverability))

        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_chats)
        )
        val fileChat = File(cacheDir, "data/chat.json")
        if (fileChat.exists()) {
            // Each file holds a JSON array, and its elements are saved one at a time in file
            // order.
            val loadedChats = Json.decodeFromString<ArrayList<ChatBackup>>(fileChat.readText())
            for (loadedChat in loadedChats) {
                this.chatRepository.save(loadedChat.toChat())
            }
        }
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_group_events)
        )
        val fileGroupEvent = File(cacheDir, "data/group_event.json")
        if (fileGroupEvent.exists()) {
            val loadedGroupEvents =
                Json.decodeFromString<ArrayList<GroupEventBackup>>(fileGroupEvent.readText())
            for (loadedGroupEvent in loadedGroupEvents) {
                this.groupEventRepository.save(loadedGroupEvent.toGroupEvent())
            }
        }
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_messages)
        )
        val fileMessage = File(cacheDir, "data/message.json")
        if (fileMessage.exists()) {
            val loadedMessages =
                Json.decodeFromString<ArrayList<MessageBackup>>(fileMessage.readText())
            for (loadedMessage in loadedMessages) {
                this.messageRepository.save(loadedMessage.toMessage())
            }
        }
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_metadata)
        )
        val fileMetaData = File(cacheDir, "data/metadata.json")
        if (fileMetaData.exists()) {
            val loadedMetadata =
                Json.decodeFromString<ArrayList<MetadataBackup>>(fileMetaData.readText())
            for (loadedMetaData in loadedMetadata) {
                this.metadataRepository.save(loadedMetaData.toMetaData())
            }
        }
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_group_participants)
        )
        val fileParticipants = File(cacheDir, "data/participant.json")
        if (fileParticipants.exists()) {
            val loadedParticipants =
                Json.decodeFromString<ArrayList<ParticipantBackup>>(fileParticipants.readText())
            for (loadedParticipant in loadedParticipants) {
                // Participants are added through the group chat repository, not saved through a
                // generic save call.
                this.groupChatRepository.addParticipant(loadedParticipant.toParticipant())
            }
        }
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_synchronize_groups)
        )
        // Runs after participants are restored, so the synchronization sees the restored group
        // chats together with their members.
        val allGroupChats = this.chatRepository.getAll(Type.GROUP)
        GroupChatManager.synchronizeLocalChats(context, allGroupChats)
    }

    /**
     * preferences/voiceapp_preferences.json is required, and readText throws if it is absent.
     * Theme and last edit state are set only when the backup holds a value, so a null keeps the
     * device's current setting.
     */
    private suspend fun restorePreferences(context: Context, cacheDir: File) {
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_voiceapp_preferences)
        )
        val defaultPreferences =
            Json.decodeFromString<VoiceAppPreferences>(File(cacheDir, "preferences/voiceapp_preferences.json").readText())

        if (defaultPreferences.theme != null) {
            val theme = defaultPreferences.theme
            Settings.setTheme(context, theme!!)
        }
        // lastOnline, autoRead and autoDownload are always overwritten with the backup's values.
        Settings.setLastOnline(context, defaultPreferences.lastOnline)
        Settings.setAutoRead(context, defaultPreferences.autoRead)
        Settings.setAutoDownload(context, defaultPreferences.autoDownload)
        if (defaultPreferences.lastEditState != null) {
            Settings.setLastEditState(context, defaultPreferences.lastEditState!!)
        }
        val recentEmojisFile = File(cacheDir, "preferences/recent_emojis.json")
        // The emoji file is optional. Without it the stored recent emojis stay unchanged and the
        // emoji progress message is not shown.
        if (recentEmojisFile.exists()) {
            setProgressDialogMessage(
                progressDialog?.second,
                context.getString(R.string.restore_recently_used_emojis)
            )

            val recentEmojis =
                Json.decodeFromString<RecentEmojis>(recentEmojisFile.readText()).emojis
            // Builds pairs of "emoji;timestamp" joined by "~". For example, entries (a, 100) and
            // (b, 200) give "a;100~b;200". The delimiter is empty before the first pair, so there
            // is no leading "~", and an empty list gives "".
            val emojiString = StringBuilder()
            var delimiter = ""

            for (recentEmoji in recentEmojis) {
                emojiString.append(delimiter)
                delimiter = "~"

                emojiString.append(recentEmoji.emoji)
                emojiString.append(";")
                emojiString.append(recentEmoji.timestamp)
            }

            saveRecentEmojis(emojiString.toString())
        }
    }

    /**
     * Looks for media/internal/<name of the current internal directory> in the extracted backup,
     * so the match depends on the directory name being the same on both devices.
     */
    private suspend fun restoreInternalVoiceAppDir(cacheDir: File) {
        val internalVoiceAppDirectory = this.fileSystemService.internalVoiceAppDirectory
        val internalFileDirectory =
            File(cacheDir, "media/internal/${internalVoiceAppDirectory.name}")
        setProgressDialogMessage(
            progressDialog?.second,
            context.getString(R.string.restore_internal_voiceapp_dir, internalFileDirectory.name)
        )

        // A backup of an empty directory holds no media/internal/<name>; the current directory
        // then stays as it is, as with the external one.
        if (!internalFileDirectory.exists()) {
            return
        }
        // Deleting before copying makes this a full replacement. Files that exist on the device
        // but not in the backup are removed.
        FileUtils.deleteDirectory(internalVoiceAppDirectory)
        FileUtils.copyDirectory(internalFileDirectory, internalVoiceAppDirectory)
    }

    /**
     * Skipped entirely when the service reports no external directory, or when the backup holds no
     * matching folder. In that case the existing external files stay as they are.
     */
    private suspend fun restoreExternalVoiceAppDir(cacheDir: File) {
        val externalVoiceAppDirectory = this.fileSystemService.externalVoiceAppDirectory
        if (externalVoiceAppDirectory != null) {
            val externalFileDirectory =
                File(cacheDir, "media/external/" + externalVoiceAppDirectory.name)
            if (externalFileDirectory.exists()) {
                setProgressDialogMessage(
                    progressDialog?.second,
                    context.getString(R.string.restore_external_voiceapp_dir, externalVoiceAppDirectory.name)
                )

                FileUtils.deleteDirectory(externalVoiceAppDirectory)
                FileUtils.copyDirectory(externalFileDirectory, externalVoiceAppDirectory)
            }
        }
    }

    /**
     * Each album is cleared and refilled only when the backup holds a non-empty folder for it. An
     * absent or empty folder leaves the current album untouched.
     */
    private suspend fun restoreMediaFiles(cacheDir: File) {
        val imagesDirectory =
            File(cacheDir, "media/external/" + FileSystemService.IMAGES_DIR)
        val videoDirectory =
            File(cacheDir, "media/external/" + FileSystemService.VIDEO_DIR)

        if (imagesDirectory.exists() && imagesDirectory.isDirectory && !imagesDirectory.listFiles()
                .isNullOrEmpty()
        ) {
            setProgressDialogMessage(
                progressDialog?.second,
                context.getString(R.string.restore_images_dir, FileSystemService.IMAGES_DIR)
            )

            this.albumService.clearAlbum(FileSystemService.IMAGES_DIR, "image")

            // The map passed here excludes files that MediaStore already reports under the same
            // name and MIME type.
            this.albumService.saveAll(this.getFilesWithMimeType(context, imagesDirectory), true)
        }

        if (videoDirectory.exists() && videoDirectory.isDirectory && !videoDirectory.listFiles()
                .isNullOrEmpty()
        ) {
            setProgressDialogMessage(
                progressDialog?.second,
                context.getString(R.string.restore_video_dir, FileSystemService.VIDEO_DIR)
            )

            this.albumService.clearAlbum(FileSystemService.VIDEO_DIR, "video")
            this.albumService.saveAll(this.getFilesWithMimeType(context, videoDirectory), true)
        }
    }

    /**
     * Maps each regular file directly inside directory to its MIME type string, and does not
     * descend into subdirectories. Files for which MediaStore.exist returns true are left out. A
     * directory that cannot be listed gives an empty map.
     */
    private fun getFilesWithMimeType(context: Context, directory: File): Map<File, String> {
        val filesWithMimeType = mutableMapOf<File, String>()

        directory.listFiles()?.forEach { file ->
            if (file.isFile) {
                val mimeType = MimeType.getMimeType(file).toString()
                if (!de.belvezo.messenger.mediapicker.MediaStore.exist(
                        context,
                        file.name,
                        mimeType
                    )
                ) {
                    filesWithMimeType[file] = mimeType
                }
            }
        }

        return filesWithMimeType
    }

    companion object {
        private const val TAG = "RestoreCoroutine"
    }
}
