/*
 * On a 2xx status, writes the flag to ChatManager's account repository, broadcasts it with the
 * account jid and reports true. Any other status, and any failure, is logged and reports false,
 * and the stored flag stays unchanged.
 */
package de.belvezo.messenger.manager

import android.content.Context
import de.belvezo.messenger.util.BroadcastManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The subscription is stored and broadcast only after the server accepted it.
 */
internal class SetSubscriptionCallback(
    private val subscription: Boolean,
    private val completion: ((success: Boolean) -> Unit)?,
    private val context: Context
) : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (response.isSuccessful) {
            // The flag is stored before the broadcast goes out, so the repository already holds
            // the new value when the broadcast is sent.
            ChatManager.accountRepository.setSubscription(subscription)
            BroadcastManager.sendUpdateProfileSubscription(context, ChatManager.accountRepository.getJID(), subscription)
            // The completion may be null. In that case nothing is reported, but the value is still
            // stored and broadcast.
            completion?.invoke(true)
        } else {
            Timber.tag(TAG).e("Failed to set subscription. Response code: %d", response.code())
            completion?.invoke(false)
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to set subscription.")
        completion?.invoke(false)
    }

    companion object {
        private val TAG = SetSubscriptionCallback::class.java.simpleName
    }
}
