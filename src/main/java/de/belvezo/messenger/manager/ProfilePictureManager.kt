package de.belvezo.messenger.manager

import android.content.Context
import android.graphics.Bitmap
import de.belvezo.messenger.api.model.CheckProfilePicture
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.media.util.BitmapUtil
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.FileUtil
import de.belvezo.messenger.util.JidUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import timber.log.Timber
import java.io.File
import java.io.IOException

/**
 * Profile pictures are stored locally under the name derived from the jid and on the server under
 * the same base name. The network calls block, so they must not run on the main thread.
 */
object ProfilePictureManager {

    private val TAG = ProfilePictureManager::class.java.simpleName

    private val profilePictureService = ServiceManager.getInstance().profilePictureService

    private val fileSystemService = ServiceManager.getInstance().fileSystemService

    private val accountRepository = ServiceManager.getInstance().accountRepository

    /**
     * The profile picture of the own account.
     */
    fun get(): ProfilePicture? {
        return accountRepository.getJID()?.let { get(it) }
    }

    fun get(jid: String): ProfilePicture? {
        return fileSystemService.getProfilePictureByJid(jid)
    }

    /**
     * The full picture is preferred, then the stored thumb, then the inline picture data.
     */
    fun getBitmap(context: Context, profilePicture: ProfilePicture): Bitmap? {
        return when {
            profilePicture.isDownloaded -> BitmapUtil.createBitmap(context, profilePicture.uri)
            profilePicture.hasThumb() -> BitmapUtil.createBitmap(context, profilePicture.thumb)
            profilePicture.hasPictureData() -> BitmapUtil.createBitmap(profilePicture.pictureData.thumb)
            else -> null
        }
    }

    /**
     * Without force a picture already on the file system is returned as it is. Returns null when
     * the server has no picture or the download fails.
     */
    fun download(context: Context, jid: String, force: Boolean): ProfilePicture? {
        val local = get(jid)
        if (!force && local != null && local.isDownloaded) {
            return local
        }
        val name = JidUtil.createName(jid)
        try {
            val image = profilePictureService.download(name).execute().body()?.bytes()
            val thumb = downloadThumb(name)
            if (image == null || thumb.isEmpty()) {
                return null
            }
            fileSystemService.copyToProfilePictureDirectory(image, name)
            fileSystemService.copyToThumbProfilePictureDirectory(thumb, name)
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to download profile picture, jid: %s.", jid)
            return null
        }
        val profilePicture = get(jid)
        BroadcastManager.sendUpdateProfilePicture(context, jid, profilePicture)
        return profilePicture
    }

    /**
     * Returns an empty array when the server has no thumb or the download fails.
     */
    fun downloadThumb(id: String): ByteArray {
        return try {
            profilePictureService.downloadThumb(id).execute().body()?.bytes() ?: ByteArray(0)
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to download profile picture thumb, id: %s.", id)
            ByteArray(0)
        }
    }

    /**
     * Uploads the thumb and the full picture, then keeps them as the local copy.
     */
    fun upload(context: Context, jid: String, profilePicture: ProfilePicture): Boolean {
        val name = JidUtil.createName(jid)
        val type = profilePicture.mimeType.toMediaType()
        val thumb = MultipartBody.Part.createFormData("thumb", "$name.jpg", File(profilePicture.thumb).asRequestBody(type))
        val file = MultipartBody.Part.createFormData("file", "$name.jpg", File(profilePicture.uri).asRequestBody(type))
        try {
            if (!profilePictureService.upload(name, thumb, file).execute().isSuccessful) {
                return false
            }
            fileSystemService.copyToProfilePictureDirectory(profilePicture.uri, name)
            fileSystemService.copyToThumbProfilePictureDirectory(profilePicture.thumb, name)
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to upload profile picture, jid: %s.", jid)
            return false
        }
        BroadcastManager.sendUpdateProfilePicture(context, jid, get(jid))
        return true
    }

    /**
     * The local copy is only removed after the server deleted the picture.
     */
    fun delete(context: Context, jid: String): Boolean {
        try {
            if (!profilePictureService.delete(JidUtil.createName(jid)).execute().isSuccessful) {
                return false
            }
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to delete profile picture, jid: %s.", jid)
            return false
        }
        deleteLocal(context, jid)
        return true
    }

    fun deleteLocal(context: Context, jid: String) {
        fileSystemService.deleteProfilePicture(jid)
        BroadcastManager.sendUpdateProfilePicture(context, jid, null)
    }

    /**
     * Returns null when the check fails. A picture deleted on the server is removed locally.
     */
    fun hasChanged(context: Context, jid: String): Boolean? {
        return try {
            check(listOf(jid))?.let { changes ->
                if (changes[jid] == true) {
                    deleteLocal(context, jid)
                }
                changes.isNotEmpty()
            }
        } catch (e: IOException) {
            Timber.tag(TAG).e(e, "Failed to check profile picture, jid: %s.", jid)
            null
        }
    }

    /**
     * Runs in the background: pictures deleted on the server are removed locally, changed ones
     * are downloaded.
     */
    fun checkAndDownloadOrDelete(context: Context, vararg jids: String) {
        CoroutineManager.launch {
            try {
                check(jids.toList())?.forEach { (jid, deleted) ->
                    if (deleted) deleteLocal(context, jid) else download(context, jid, true)
                }
            } catch (e: IOException) {
                Timber.tag(TAG).e(e, "Failed to check profile pictures.")
            }
        }
    }

    /**
     * Sends the checksum of each local picture (null without one) and returns the jids whose
     * picture differs from the server's, each mapped to whether it was deleted there. Returns null
     * when the server refuses the check.
     */
    @Throws(IOException::class)
    private fun check(jids: List<String>): Map<String, Boolean>? {
        val checksums = jids.associateWith { jid -> get(jid)?.uri?.let { FileUtil.md5Hex(File(it)) } }
        val request = jids.map { CheckProfilePicture(JidUtil.createName(it), checksums[it]) }
        val response = profilePictureService.check(request).execute().body() ?: return null
        val changes = HashMap<String, Boolean>()
        for (entry in response) {
            val jid = jids.find { JidUtil.createName(it) == entry.baseName } ?: continue
            val deleted = entry.deleted == true
            if (if (deleted) get(jid) != null else entry.checksum != checksums[jid]) {
                changes[jid] = deleted
            }
        }
        return changes
    }
}
