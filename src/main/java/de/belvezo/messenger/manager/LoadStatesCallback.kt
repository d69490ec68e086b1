package de.belvezo.messenger.manager

import android.content.Context
import de.belvezo.messenger.util.JidUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Loads the state of every name that is a contact on the server and marks the others as
 * NO_FRIENDS. Names the server does not answer for are left as they are. The completion runs after
 * any response, but not on a failure.
 */
internal class LoadStatesCallback(
    private val names: List<String>,
    private val completion: () -> Unit,
    private val context: Context
) : Callback<Map<String, Boolean>> {

    override fun onResponse(call: Call<Map<String, Boolean>>, response: Response<Map<String, Boolean>>) {
        val exists = response.body()
        if (response.isSuccessful && exists != null) {
            for (name in names) {
                when (exists[name]) {
                    true -> ChatManager.loadState(context, JidUtil.createJid(name))
                    false -> ChatManager.setNoFriendsState(context, JidUtil.createJid(name))
                    null -> {}
                }
            }
        } else {
            Timber.tag(TAG).e("Failed to load states. Response code: %d", response.code())
        }
        completion()
    }

    override fun onFailure(call: Call<Map<String, Boolean>>, t: Throwable) {
        Timber.tag(TAG).e(t, "Failed to load states.")
    }

    companion object {
        private val TAG = LoadStatesCallback::class.java.simpleName
    }
}
