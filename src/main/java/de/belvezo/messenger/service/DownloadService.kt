/*
 * Builds one OkHttpClient with the given timeouts in seconds and starts a
 * DownloadOperationCoroutine for each download through CoroutineManager.
 */
package de.belvezo.messenger.service

import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.file.FileTransferListener
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class DownloadService(var connectTimeout: Long, var readWriteTimeout: Long) {

    private val client: OkHttpClient

    /**
     * The timeouts are read only here, so changing the properties later leaves the client as it
     * is.
     */
    init {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(this.connectTimeout, TimeUnit.SECONDS)
        builder.readTimeout(this.readWriteTimeout, TimeUnit.SECONDS)
        builder.writeTimeout(this.readWriteTimeout, TimeUnit.SECONDS)
        this.client = builder.build()
    }

    fun download(url: URL, target: File, listener: FileTransferListener): String {
        val coroutine = DownloadOperationCoroutine(this.client, url, target, listener)
        CoroutineManager.launch(coroutine)
        // The returned id is the operation's random UUID.
        return coroutine.id
    }
}
