/*
 * Runs a task that returns success as a Boolean while a progress dialog shows the wait text. When
 * it finishes, it closes the dialog and shows a long toast with the success or failure text, then
 * lets AbstractTask call the completion listener.
 */
package de.belvezo.messenger.task;

import android.app.ProgressDialog;
import android.content.Context;

import de.belvezo.messenger.util.DialogUtil;
import de.belvezo.messenger.util.ToastUtil;

public abstract class ProgressDialogTask<Params, Progress> extends AbstractTask<Params, Progress, Boolean> {
    private int waitText;
    private int successText;
    private int failText;

    private ProgressDialog progressDialog;

    public ProgressDialogTask(Context context, int waitText, int successText, int failText) {
        super(context);

        this.waitText = waitText;
        this.successText = successText;
        this.failText = failText;
    }

    public ProgressDialogTask(Context context, int waitText, int failText) {
        // -1 marks that there is no success text, so a successful run shows no toast.
        this(context, waitText, -1, failText);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogUtil.openProgressDialog(
                getContext(),
                null,
                getContext().getResources().getString(waitText)
        );
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // progressDialog is set in onPreExecute, which AsyncTask runs before onPostExecute for the
        // same task.
        progressDialog.dismiss();

        if (result) {
            if (successText != -1) {
                ToastUtil.showLong(getContext(), successText);
            }
        } else {
            ToastUtil.showLong(getContext(), failText);
        }

        super.onPostExecute(result);
    }
}
