/*
 * Wraps an AndroidX activity-result launcher for a nickname-editing screen, built from either a
 * Fragment or a ComponentActivity. Each constructor stores a way to get a Context, keeps the
 * optional callback and registers a StartActivityForResult contract whose result goes to
 * handleResult. Callers launch an Intent through startForEditNicknameResult. A successful,
 * non-blank result is passed to the callback first and then saved through UpdateNicknameCoroutine.
 * The object must be created before its owner reaches STARTED, because AndroidX does not allow
 * registering later.
 */
package de.belvezo.messenger.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import de.belvezo.messenger.coroutine.CoroutineManager

/**
 * Helper class to register the result launcher for editing the nickname.
 */
class NicknameEditResultLauncher {
    var startForEditNicknameResult: ActivityResultLauncher<Intent>? = null
    private val contextProvider: () -> Context
    private val onNicknameUpdated: ((String) -> Unit)?

    /**
     * Creates the launcher for a Fragment.
     */
    constructor(fragment: Fragment, onNicknameUpdated: ((String) -> Unit)? = null) {
        // The context is looked up only when a result arrives, not here, so the fragment needs to
        // be attached only at that time.
        this.contextProvider = { fragment.requireContext() }
        this.onNicknameUpdated = onNicknameUpdated
        startForEditNicknameResult = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            handleResult(result.resultCode, result.data)
        }
    }

    /**
     * Creates the launcher for an Activity.
     */
    constructor(activity: ComponentActivity, onNicknameUpdated: ((String) -> Unit)? = null) {
        this.contextProvider = { activity }
        this.onNicknameUpdated = onNicknameUpdated
        startForEditNicknameResult = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            handleResult(result.resultCode, result.data)
        }
    }

    private fun handleResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            val newNickname = data.extras?.getString("editText")
            // A null, empty or whitespace-only value such as "  " is dropped, so neither the
            // callback nor the save runs.
            if (!newNickname.isNullOrBlank()) {
                // Notify the caller about the new nickname
                onNicknameUpdated?.invoke(newNickname)

                // Save the new nickname
                CoroutineManager.launch(
                    UpdateNicknameCoroutine(contextProvider(), newNickname)
                )
            }
        }
    }
}
