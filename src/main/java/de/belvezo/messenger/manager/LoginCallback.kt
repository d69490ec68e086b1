/*
 * Only logs the outcome of a login request when it fails, either with the HTTP status code or with
 * the throwable. A success has no effect.
 */
package de.belvezo.messenger.manager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

internal class LoginCallback : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful) {
            Timber.tag(TAG).e("Failed to login. Response code: %d", response.code())
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to login.")
    }

    companion object {
        private val TAG = LoginCallback::class.java.simpleName
    }
}
