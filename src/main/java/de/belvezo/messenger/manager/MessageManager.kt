/*
 * Sends, syncs and deletes chat messages and their media files through the messenger service API,
 * and keeps the local repositories and UI broadcasts in step. Outgoing text is saved locally
 * first, broadcast, then sent asynchronously, and the result is left to SendMessageCallback. File
 * upload and download run blocking calls on the caller's thread and report progress, completion or
 * failure through a FileTransferListener. Each of these methods hands its Call to the caller
 * before executing it. Deletion sorts media URIs into local, server and group-link targets before
 * removing the database rows. Spooled server notifications are turned into WorkManager jobs for
 * NotificationWorker.
 */
package de.belvezo.messenger.manager

import android.content.Context
import androidx.work.Data
import com.google.gson.Gson
import de.belvezo.messenger.api.model.Notification
import de.belvezo.messenger.api.model.Receipt
import de.belvezo.messenger.api.model.ReceiptStatusRequest
import de.belvezo.messenger.api.requestBody.ProgressRequestBody
import de.belvezo.messenger.coroutine.file.FileTransferListener
import de.belvezo.messenger.media.util.MimeType
import de.belvezo.messenger.push.remote.NotificationType
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Message
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.MediaFileUtil
import de.belvezo.messenger.util.PathUtil
import de.belvezo.messenger.util.UriUtil
import de.belvezo.messenger.worker.NotificationWorker
import de.belvezo.messenger.worker.WorkerExecutor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.util.Date
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Singleton holding no per-call state; every method reads the account, repositories and services
 * captured below.
 */
object MessageManager {
    internal val TAG = MessageManager::class.java.simpleName
    
    /**
     * These are read from ServiceManager once, when the object is first touched, so ServiceManager
     * must already be initialised by then.
     */
    private val groupChatRepository = ServiceManager.getInstance().groupChatRepository
    internal val messageRepository = ServiceManager.getInstance().messageRepository
    private val accountRepository = ServiceManager.getInstance().accountRepository
    private val messageService = ServiceManager.getInstance().messageService
    private val fileSystemService = ServiceManager.getInstance().fileSystemService
    private val albumService = ServiceManager.getInstance().albumService

    /**
     * Reuses the stored message as is: it is not saved again, and its state, timestamp and
     * receiptId are kept, so the server sees the same receiptId as the first attempt.
     */
    fun resendMessage(context: Context, message: Message) {
        sendMessage(context, message)
    }

    fun sendMessage(context: Context, toJid: String, type: Type, text: String) {
        val from = accountRepository.jid
        // A direct chat counts one recipient; a group counts its participants, and that count
        // becomes the receiptCount stored with the message.
        var recipientCount = 1
        if (type == Type.GROUP) {
            recipientCount = groupChatRepository.countParticipants(toJid, false)
        }
        val message = Message().apply {
            this.from = from
            to = toJid
            isFromMe = true
            this.text = text
            state = Message.State.PROGRESS
            timestamp = Date()
            receiptId = UUID.randomUUID().toString()
            receiptCount = recipientCount
            this.type = type
            // The save runs last inside apply, so the stored row already holds every field set
            // above, and the returned row id is written back onto the message.
            id = messageRepository.save(this)
        }
        // Broadcast before the network call, so the UI shows the message in PROGRESS state while
        // the request is pending.
        BroadcastManager.sendMessage(context, toJid, message)
        sendMessage(context, message)
    }

    /**
     * Asynchronous: enqueue returns at once, and SendMessageCallback receives the same Message
     * instance to update its state later.
     */
    private fun sendMessage(context: Context, message: Message) {
        val from = JidUtil.createName(message.from)
        val to = JidUtil.createName(message.to)
        val dto = de.belvezo.messenger.api.model.Message(from, to, message.getText(), message.receiptId)
        val messageService = messageService
        val call = messageService.send(dto)
        call.enqueue(SendMessageCallback(context, message))
    }

    /**
     * Blocking upload using Call.execute, so it must run off the main thread. Callers get the Call
     * through setCall before execution, which lets them cancel a running upload. With Retrofit,
     * cancelling makes execute throw an IOException, which is reported through
     * fileTransferListener.error.
     */
    fun sendFile(
        context: Context,
        message: Message,
        fileTransferListener: FileTransferListener,
        setCall: (Call<Receipt>) -> Unit
    ) {
        var thumb: MultipartBody.Part? = null
        // The thumbnail part is optional; without a thumb, null is passed as the part.
        if (message.hasThumb()) {
            val thumbPath = message.getThumb()!!
            val file = File(thumbPath)
            val fileName = file.name
            val mimeType = MimeType.getMimeType(file)
            // An unrecognised thumb file yields a null media type, and the body is still built
            // from the file.
            val type = if (mimeType != null) mimeType.toMediaType() else null
            val requestFile = file.asRequestBody(type)
            thumb = MultipartBody.Part.createFormData("thumb", fileName, requestFile)
        }
        // The media MIME type is required here; a message without one throws before any request is
        // built.
        val mimeType = message.getMimeType()!!
        val messageUri = message.getUri()
        val mediaId = message.mediaId
        val type = mimeType.toMediaType()
        // Resolves a readable content URI from either the message's own URI or its album media id.
        val mediaFileUri = MediaFileUtil.getUri(context, messageUri, mediaId, mimeType)
            ?: throw IllegalArgumentException("Failed to get uri from message uri: $messageUri, message media id: $mediaId")
        val fileInputStream = context.contentResolver.openInputStream(mediaFileUri)
            ?: throw IllegalArgumentException("Failed to open InputStream for media Uri: $mediaFileUri")
        val fileName = UriUtil.getFileName(context, mediaFileUri)
        // The stream is closed here because it is never handed to a request body on this path.
        if (fileName == null) {
            val t = Exception("Failed to get file name from media uri: $mediaFileUri")
            fileInputStream.close()
            fileTransferListener.error(t)
            return
        }
        val progressListener = SendFileProgressListener(
            fileTransferListener
        )
        // The body streams from the input stream and reports upload progress through the wrapped
        // listener.
        val requestFile = ProgressRequestBody.create(type, fileInputStream, progressListener)
        val file = MultipartBody.Part.createFormData("file", fileName, requestFile)
        val from = JidUtil.createName(message.from)
        val to = JidUtil.createName(message.to)
        val dto = de.belvezo.messenger.api.model.Message(from, to, message.getText(), message.receiptId)
        // The message metadata travels as a JSON part beside the file and the optional thumb.
        val json = Gson().toJson(dto)
        val messageRequestFile = json.toRequestBody("application/json".toMediaType())
        val messageService = messageService
        val sendFileCall = messageService.sendFile(thumb, file, messageRequestFile)
        // Hands over the Call before execute blocks, so the caller can keep it for cancellation.
        setCall(sendFileCall)
        try {
            val response = sendFileCall.execute()
            // Any non-2xx status counts as failure and carries the HTTP code in the error.
            if (response.isSuccessful) {
                fileTransferListener.complete()
            } else {
                val t = Exception("Failed to send file with media uri: " + mediaFileUri + ". Response code: " + response.code())
                fileTransferListener.error(t)
            }
        } catch (e: IOException) {
            fileTransferListener.error(e)
        }
    }

    /**
     * Blocking download that writes the response to the given file; the listener and the call
     * setter may both be null.
     */
    fun downloadFile(
        uri: URI,
        file: File,
        fileTransferListener: FileTransferListener?,
        setCall: ((Call<ResponseBody>) -> Unit)?
    ) {
        val messageService = messageService
        val fileCall = messageService.download(uri)
        setCall?.invoke(fileCall)
        try {
            val response = fileCall.execute()
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody == null) {
                    fileTransferListener?.error(Exception("Response body is null."))
                    return
                }
                // contentLength is -1 when the server gives no length; copyStream then writes the
                // data without reporting progress.
                val fileLength = responseBody.contentLength()
                // use closes both streams even if the copy throws, and the IOException is then
                // passed to the listener below.
                responseBody.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        copyStream(input, output, fileLength, fileTransferListener)
                    }
                }
                // complete is reported only after both streams are closed, so the file is fully
                // written.
                fileTransferListener?.complete()
            } else {
                fileTransferListener?.error(Exception("Failed to download file with uri: " + uri + ". Error: " + response.message()))
            }
        } catch (e: IOException) {
            fileTransferListener?.error(e)
        }
    }

    @Throws(IOException::class)
    private fun copyStream(inputStream: InputStream, outputStream: OutputStream, fileLength: Long, fileTransferListener: FileTransferListener?) {
        // Copies in 8 KiB chunks until read returns -1.
        val buf = ByteArray(8192)
        var total: Long = 0
        // Starting at -1 ensures the first chunk always reports, even when it rounds down to 0
        // percent.
        var progress = -1
        while (true) {
            val n = inputStream.read(buf)
            if (n == -1) {
                break
            }
            outputStream.write(buf, 0, n)
            total += n.toLong()
            if (fileLength > 0) {
                // Example: with fileLength 20000, after the first 8192 bytes this gives 40.96,
                // truncated to 40.
                val newProgress = (total * 100.0 / fileLength).toInt()
                // Progress is reported only when the integer percent changes, so there are at most
                // 101 callbacks however many chunks arrive.
                if (newProgress != progress) {
                    progress = newProgress
                    fileTransferListener?.progress(progress)
                }
            }
        }
    }

    /**
     * Blocking call; the sender is the account phone number, not the jid, and a network failure is
     * only logged.
     */
    fun sendTyping(toJid: String, typing: Boolean) {
        val from = accountRepository.phoneNumber
        val formattedTo = JidUtil.createName(toJid)
        try {
            messageService.typing(de.belvezo.messenger.api.model.Message(from, formattedTo, typing)).execute()
        } catch (e: IOException) {
            Timber.tag(TAG).d(e, "Failed to send typing state.")
        }
    }

    /**
     * Updates the in-memory message, then the stored row, then notifies the UI, so listeners read
     * the new state.
     */
    internal fun updateMessageState(context: Context, message: Message, state: Message.State) {
        message.state = state
        messageRepository.updateState(message.id, state.value)
        BroadcastManager.sendUpdateMessage(context, message)
    }

    /**
     * Asks the server for receipt status of this chat's pending delivered messages; nothing is
     * sent without a phone number or without receipt ids.
     */
    fun syncReceiptStatus(context: Context, jid: String, type: Type) {
        val phoneNumber = accountRepository.phoneNumber
        if (phoneNumber != null) {
            val messages = messageRepository.findPendingDeliveredMessages(jid, type)
            if (!messages.isEmpty()) {
                val receiptIds = ArrayList<String>()
                for (message in messages) {
                    val receiptId = message.receiptId
                    // Messages without a receiptId cannot be queried and are left out.
                    if (receiptId != null) {
                        receiptIds.add(receiptId)
                    }
                }
                // The list can still be empty when every pending message lacked a receiptId.
                if (!receiptIds.isEmpty()) {
                    val receiptStatusRequest = ReceiptStatusRequest(phoneNumber, receiptIds)
                    messageService.receiptStatus(receiptStatusRequest).enqueue(SyncReceiptStatusCallback(context, jid))
                }
            }
        }
    }

    fun deleteMessages(jid: String, type: Type, deleteMedia: Boolean) {
        val messages = messageRepository.getMessages(jid, type)
        deleteMessages(messages, deleteMedia)
    }

    /**
     * Sorts media into local files, album entries, and remote files (group links versus other
     * chats) before deleting anything, then removes all message rows.
     */
    fun deleteMessages(messages: List<Message>, deleteMedia: Boolean) {
        val messageIds = ArrayList<Long>()
        val deleteFromFileSystem: MutableList<URI> = ArrayList()
        val deleteMediaIds: MutableMap<Long, String> = LinkedHashMap()
        val deleteFromServer: MutableList<URI> = ArrayList()
        val deleteOneToOneGroupFromServer: MutableList<URI> = ArrayList()
        for (message in messages) {
            messageIds.add(message.id)
            if (message.hasMedia()) {
                // Message with local or remote media file.
                var mediaFile = message.getUri()
                if (mediaFile != null) {
                    // Download-link media live on the server; group messages use the deleteLink
                    // endpoint, all other types use deleteFile.
                    if (message.isMediaDownloadLink()) {
                        if (message.getType() == Type.GROUP) {
                            deleteOneToOneGroupFromServer.add(mediaFile)
                        } else {
                            deleteFromServer.add(mediaFile)
                        }
                    } else {
                        deleteFromFileSystem.add(mediaFile)
                    }
                }
                if (message.hasThumb()) {
                    // Message with local or remote thumb file.
                    val thumbFile = message.getThumb()
                    if (message.isThumbDownloadLink()) {
                        if (message.getType() == Type.GROUP) {
                            deleteOneToOneGroupFromServer.add(thumbFile)
                        } else {
                            deleteFromServer.add(thumbFile)
                        }
                    } else {
                        // A local thumb is deleted only when a MIME type can be detected for it.
                        mediaFile = thumbFile
                        val mimeType = MimeType.getMimeType(mediaFile)
                        if (mimeType != null) {
                            deleteFromFileSystem.add(mediaFile)
                        }
                    }
                }
                val mediaId = message.mediaId
                if (mediaId != null) {
                    // Keyed by media id, so messages sharing an id collapse into one entry, and
                    // the last message's MIME type wins.
                    deleteMediaIds[mediaId] = message.getMimeType()
                }
            }
        }
        // Local files are deleted whatever deleteMedia says; the flag only controls album entries.
        for (uri in deleteFromFileSystem) {
            fileSystemService.delete(uri)
        }
        if (deleteMedia) {
            albumService.deleteAll(deleteMediaIds)
        }
        // Each remote delete is a blocking call; a failure is logged and the loop continues with
        // the next URI.
        for (uri in deleteOneToOneGroupFromServer) {
            try {
                val path = PathUtil.getPath(uri)
                if (path != null && !path.isBlank()) {
                    val messageService = messageService
                    messageService.deleteLink(path).execute()
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(String.format("Failed to delete remote group file: %s.", uri))
            }
        }
        for (uri in deleteFromServer) {
            try {
                val path = PathUtil.getPath(uri)
                if (path != null && !path.isBlank()) {
                    val dto = messageService
                    dto.deleteFile(path).execute()
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(String.format("Failed to delete remote file: %s.", uri))
            }
        }
        // Rows are removed last, and even when some remote deletions failed.
        messageRepository.deleteMessages(messageIds)
    }

    /**
     * Sends a read or delivery receipt for receiptId back to the sender; it does nothing while no
     * phone number is stored.
     */
    fun receipt(fromJid: String, receiptId: String) {
        val from = accountRepository.phoneNumber
        if (from == null) return

        val formattedTo = JidUtil.createName(fromJid)
        val dto = de.belvezo.messenger.api.model.Message(from, formattedTo, receiptId)
        val messageService = messageService
        val call = messageService.receipt(dto)
        call.enqueue(ReceiptCallback(receiptId, from, formattedTo))
    }

    /**
     * Moves the media into the album and switches the message from a file URI to the returned
     * media id; if save returns null, nothing is changed. File(URI) accepts only file-scheme URIs.
     */
    fun saveInAlbum(context: Context, message: Message) {
        val file = File(message.getUri())
        val mimeType = message.getMimeType()
        val mediaId = albumService.save(file, mimeType, true)
        if (mediaId != null) {
            messageRepository.updateMediaId(message.id, mediaId)
            messageRepository.updateURI(message.id, null)

            message.mediaId = mediaId
            message.setUri(null)
            BroadcastManager.sendUpdateMessage(context, message)
        }
    }

    /**
     * Fetches messages queued on the server for this account and hands them to
     * processSpoolNotifications on the callback thread.
     */
    fun loadSpoolMessages(context: Context) {
        val phoneNumber = accountRepository.phoneNumber
        if (phoneNumber == null) {
            Timber.tag(TAG).w("Cannot load spool messages: phone number is null")
            return
        }

        Timber.tag(TAG).i("Loading spool messages for user: %s", phoneNumber)

        messageService.getSpoolMessages(phoneNumber).enqueue(object : Callback<List<Notification>> {
            override fun onResponse(call: Call<List<Notification>>, response: Response<List<Notification>>) {
                if (response.isSuccessful) {
                    val notifications = response.body()
                    // A null body and an empty list are treated the same: nothing to process.
                    if (notifications.isNullOrEmpty()) {
                        Timber.tag(TAG).d("No spool messages to process")
                        return
                    }
                    Timber.tag(TAG).i("Received %d spool messages", notifications.size)
                    processSpoolNotifications(context, notifications)
                } else {
                    Timber.tag(TAG).e("Failed to load spool messages. Response code: %d", response.code())
                }
            }

            override fun onFailure(call: Call<List<Notification>>, t: Throwable) {
                Timber.tag(TAG).e(t, "Failed to load spool messages")
            }
        })
    }

    /**
     * Converts each spooled notification into the key/value payload NotificationWorker reads, and
     * schedules one job per notification.
     */
    internal fun processSpoolNotifications(context: Context, notifications: List<Notification>) {
        for (notification in notifications) {
            val typeStr = notification.type
            if (typeStr == null) {
                Timber.tag(TAG).d("Skipping notification with null type")
                continue
            }

            // valueOf throws for names not in NotificationType; such notifications are skipped
            // rather than aborting the loop.
            val type = try {
                NotificationType.valueOf(typeStr)
            } catch (e: IllegalArgumentException) {
                Timber.tag(TAG).d("Skipping notification with unknown type: %s", typeStr)
                continue
            }

            // Only process MESSAGE and FILE type notifications from spool
            if (type != NotificationType.MESSAGE && type != NotificationType.FILE) {
                Timber.tag(TAG).d("Skipping notification with type: %s", type)
                continue
            }

            // Map notification DTO fields to Data payload format for NotificationWorker
            val data = mutableMapOf<String, Any>()
            // The enum name is stored, so the worker can parse it back with valueOf.
            data["type"] = type.name

            // Map "from" field to "fromJid"
            notification.from?.let { from ->
                data["fromJid"] = JidUtil.createJid(from)
            }

            // Map "to" array to "toJid" - extract first element if present
            notification.to?.firstOrNull()?.let { toRecipient ->
                data["toJid"] = JidUtil.createJid(toRecipient)
            }

            // Copy the known fields from the "data" map
            notification.data?.let { notificationData ->
                notificationData["groupJid"]?.let { data["groupJid"] = it }
                // Keys missing from the notification's data map are simply left out of the
                // payload.
                notificationData["receiptId"]?.let { data["receiptId"] = it }
                notificationData["sent"]?.let { data["sent"] = it }
                notificationData["thumbPath"]?.let { data["thumbPath"] = it }
                notificationData["uriPath"]?.let { data["uriPath"] = it }
                notificationData["mimeType"]?.let { data["mimeType"] = it }
                notificationData["botId"]?.let { data["botId"] = it }
            }

            // Include body
            notification.body?.let { data["body"] = it }

            // Include chatType if present
            notification.chatType?.let { data["chatType"] = it }

            // Hand the notification to NotificationWorker as a unique job
            val workerData = Data.Builder()
            // Data.Builder.putAll accepts only value types WorkManager can store.
            workerData.putAll(data)
            // Scheduled separately for each notification that passed the filters above.
            WorkerExecutor.executeUniqueJob(
                context,
                NotificationWorker::class.java,
                workerData.build(),
                false
            )
        }
    }
}
