/*
 * Streams an InputStream as an OkHttp request body and reports upload progress as a percentage.
 * writeTo copies the stream to the sink in 2048-byte chunks. After each chunk it passes the
 * listener the bytes written so far divided by contentLength. The stream is closed when writing
 * ends.
 */
package de.belvezo.messenger.api.requestBody

import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(
    private val mediaType: MediaType,
    private val inputStream: InputStream,
    private val progressListener: ProgressListener
) : RequestBody() {

    override fun contentType(): MediaType {
        return mediaType
    }

    /**
     * The length comes from available() on the stream, and an IOException yields -1, which OkHttp
     * treats as unknown length.
     */
    override fun contentLength(): Long {
        return try {
            inputStream.available().toLong()
        } catch (e: IOException) {
            -1
        }
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val bs = ByteArray(DEFAULT_BUFFER_SIZE)
        var l: Long = 0
        var read: Int
        // Taken once before the loop because available() shrinks as bytes are consumed.
        val contentLength = contentLength()

        inputStream.use {
            while (true) {
                read = it.read(bs)
                if (read == -1) {
                    break
                }
                l += read.toLong()
                sink.write(bs, 0, read)

                // Progress is skipped when the length is zero or unknown (-1), which avoids
                // dividing by zero.
                if (contentLength > 0) {
                    // For example, 1024 of 4096 bytes written gives 25.
                    progressListener.progress(((l.toDouble() / contentLength.toDouble()) * 100).toInt())
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048

        fun create(
            mediaType: MediaType,
            inputStream: InputStream,
            progressListener: ProgressListener
        ): ProgressRequestBody {
            return ProgressRequestBody(mediaType, inputStream, progressListener)
        }
    }
}
