/*
 * Lets a cancel signal from the listener stop a Retrofit call, skipping cancel once already
 * canceled.
 */
package de.belvezo.messenger.coroutine.file

import de.belvezo.messenger.media.compress.CancelableListener
import retrofit2.Call

/**
 * Wraps a retrofit [call]
 */
class CancelableTransferRequest<T>(private val call: Call<T>) : CancelableListener {

    override fun onCanceled() {
        if (!call.isCanceled) {
            call.cancel()
        }
    }
}
