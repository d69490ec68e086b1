/*
 * Shows a progress dialog while subclass work runs, then reports its outcome as a toast. run opens
 * the dialog on the main thread, awaits progress in the caller's context, then on the main thread
 * dismisses the dialog and picks successText or failText by the boolean result.
 */
package de.belvezo.messenger.coroutine

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import de.belvezo.messenger.util.DialogUtil
import de.belvezo.messenger.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class ProgressDialogCoroutine(val context: Context, private val waitText: Int, private val successText: Int, private val failText: Int) :
    Coroutine {
    private var progressDialog: AlertDialog? = null

    override suspend fun run() {
        withContext(Dispatchers.Main) {
            progressDialog = DialogUtil.openCircularProgressDialog(context, null, context.resources.getString(waitText)).first
        }
        val result = progress()

        withContext(Dispatchers.Main) {
            if (progressDialog?.isShowing == true && isContextValid(context)) progressDialog?.dismiss()
            if (result) {
                // A successText of -1 skips the success toast, while failText has no such check.
                if (successText != -1)
                    showToastIfValid(context, successText)
            } else
                showToastIfValid(context, failText)
        }
    }

    /**
     * Only an unfinished, undestroyed Activity passes, so a non-Activity context gets neither a
     * dismissal nor a toast.
     */
    private fun isContextValid(context: Context): Boolean = context is Activity && !context.isFinishing && !context.isDestroyed

    private fun showToastIfValid(context: Context, messageResId: Int) {
        if (isContextValid(context)) ToastUtil.showLong(context, messageResId)
    }

    open suspend fun progress(): Boolean = false
}
