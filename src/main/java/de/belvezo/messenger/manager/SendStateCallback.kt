/*
 * Logs a state send that failed, with the text given at construction, either with the HTTP status
 * code or with the throwable. Nothing else happens on either path.
 */
package de.belvezo.messenger.manager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

internal class SendStateCallback(private val text: String) : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful) {
            Timber.tag(TAG).e("Failed to send state %s. Response code: %d", text, response.code())
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to send state %s.", text)
    }

    companion object {
        private val TAG = SendStateCallback::class.java.simpleName
    }
}
