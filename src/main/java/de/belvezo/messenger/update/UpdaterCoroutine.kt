/*
 * Installs a collection of updates in iteration order while a progress dialog is shown, then
 * reports the outcome through the callback. The dialog is opened and updated on the main thread,
 * while the update work runs on the dispatcher that called run. Each update that is not yet
 * installed is executed unless already complete, then marked installed. A cancellation or
 * exception stops the loop, and the final main-thread block dismisses the dialog, may show a toast
 * and calls exactly one of success or fail.
 */
package de.belvezo.messenger.update

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.Coroutine
import de.belvezo.messenger.util.DialogUtil
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import timber.log.Timber

class UpdaterCoroutine(private val activity: Activity,
                       private val updates: Collection<Update>,
                       private val callback: Updater.UpdateCallback) : Coroutine {

    companion object {
        private val TAG: String = UpdaterCoroutine::class.java.simpleName
    }

    private var progressDialog: AlertDialog? = null
    /**
     * Counts only updates whose execute returned normally in this run; it decides whether a toast
     * appears.
     */
    private var executedUpdates = 0

    override suspend fun run() {
        withContext(Dispatchers.Main) {
            val resources = activity.resources
            progressDialog = DialogUtil.openCircularProgressDialog(
                activity,
                resources.getString(R.string.update),
                resources.getString(R.string.updates_prepared)
            ).first
        }

        var success = true
        // Only an exception sets failed; a cancellation only clears success.
        var failed = false

        for (update in updates) {
            val name = update.javaClass.name

            if (update.isInstalled) {
                Timber.tag(TAG).i("Update %s already installed.", name)
                continue
            }

            // An already complete update skips execution but still falls through to be marked
            // installed.
            if (!update.isComplete) {
                // Cancellation is checked only between updates, so a running execute is not
                // interrupted.
                if (!coroutineContext.isActive) {
                    Timber.tag(TAG).w("Cancel update %s.", name)
                    success = false
                    break
                }

                withContext(Dispatchers.Main) {
                    val progressText: TextView? = progressDialog?.findViewById<TextView>(R.id.messageText)
                    progressText?.setText(activity.resources.getString(update.description))
                }

                Timber.tag(TAG).i("Install update %s.", name)

                try {
                    update.execute()
                    executedUpdates += 1
                } catch (e: Exception) {
                    Timber.tag(TAG).e(e, "Failed to install update %s.", name)
                    success = false
                    failed = true
                    // Breaking leaves the failing update and all later ones unmarked, so they are
                    // tried again on a later run.
                    break
                }
            }

            Timber.tag(TAG).i("Set update %s as installed.", name)
            update.setInstalled()
        }

        withContext(Dispatchers.Main) {
            if (!activity.isDestroyed) {
                progressDialog?.dismiss()
            }
            if (success) {
                // If every update was already installed, success is reported without a toast.
                if (executedUpdates > 0) {
                    Toast.makeText(activity, R.string.updates_installed, Toast.LENGTH_LONG).show()
                }
                callback.success()
            } else {
                // A cancellation before any update ran fails silently, while any exception always
                // shows the failure toast.
                if (executedUpdates > 0 || failed) {
                    Toast.makeText(activity, R.string.updates_fail, Toast.LENGTH_LONG).show()
                }
                callback.fail()
            }
        }
    }

    /**
     * Only the dialog is closed here; neither callback method is called.
     */
    override fun onCanceled() {
        progressDialog?.dismiss()
    }

}
