/*
 * Downloads one URL into a target file with OkHttp as a cancelable Coroutine. It reports progress,
 * completion or error to a FileTransferListener on the main dispatcher. run executes the call
 * while blocking, streams the body in 2048-byte chunks and posts a percentage after each chunk.
 * The Call is kept in a field so that onCanceled can abort it, and the cancelled call then fails
 * inside run. Any exception closes the stream and the response, deletes the target file and
 * reports the error.
 */
package de.belvezo.messenger.service

import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.coroutine.file.FileTransferListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadOperationCoroutine(var client: OkHttpClient, var url: URL, var target: File, var listener: FileTransferListener) : Coroutine {

    private var call: Call? = null

    /**
     * A random UUID, which DownloadService.download hands back to its caller.
     */
    override val id: String = UUID.randomUUID().toString()

    override fun onCanceled() {
        super.onCanceled()
        this.call?.cancel()
    }

    override suspend fun run() {
        var response: Response? = null
        var outputStream: FileOutputStream? = null
        try {
            val request = Request.Builder()
                .url(url)
                .build()

            call = this.client.newCall(request)
            response = call!!.execute()

            if (response.isSuccessful) {
                val body = response.body ?: throw IOException("Response body is null")

                // The value is -1 when the server sends no length.
                val length = body.contentLength()
                val inputStream = body.byteStream()
                outputStream = FileOutputStream(this.target)

                var read = 0L
                val buffer = ByteArray(2048)
                while (true) {
                    val count = inputStream.read(buffer)
                    if (count == -1) break

                    outputStream.write(buffer, 0, count)
                    read += count
                    // For example, 1024 of 4096 bytes gives 25; with an unknown or zero length the
                    // progress stays 0.
                    val progress = if (length > 0) (read * 100 / length).toInt() else 0

                    // Each chunk waits for the listener on the main dispatcher before it reads the
                    // next one.
                    withContext(Dispatchers.Main) {
                        this@DownloadOperationCoroutine.listener.progress(progress)
                    }
                }

                outputStream.flush()
                outputStream.close()
                inputStream.close()

                withContext(Dispatchers.Main) {
                    this@DownloadOperationCoroutine.listener.complete()
                }
            } else {
                // A non-success status goes through the catch block, so the target is deleted and
                // the listener gets this exception.
                throw IOException("Download failed with code: ${response.code}")
            }
        } catch (e: Exception) {
            try {
                outputStream?.close()
            } catch (ignored: IOException) {
            }
            response?.close()
            this.target.delete()
            // A CancellationException thrown by withContext is also caught here, so a cancelled
            // download reports an error too; the launch is not awaited.
            GlobalScope.launch(Dispatchers.Main) {
                this@DownloadOperationCoroutine.listener.error(e)
            }
        }
    }
}
