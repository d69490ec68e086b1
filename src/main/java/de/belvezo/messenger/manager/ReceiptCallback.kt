/*
 * Logs a receipt send that failed, with the receipt id and the from and to values given at
 * construction. A success is silent, and nothing is retried or stored.
 */
package de.belvezo.messenger.manager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

internal class ReceiptCallback(
    private val receiptId: String,
    private val from: String,
    private val to: String
) : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        // Only a status outside 200 to 299 is logged.
        if (!response.isSuccessful) {
            Timber.tag(TAG).e("Failed to send receipt %s from %s to %s. Response code: %d", receiptId, from, to, response.code())
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to send receipt %s from %s to %s.", receiptId, from, to)
    }

    companion object {
        private val TAG = ReceiptCallback::class.java.simpleName
    }
}
