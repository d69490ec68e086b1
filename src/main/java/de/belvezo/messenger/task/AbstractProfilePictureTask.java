/*
 * Base for profile picture tasks that picks the progress dialog's wait, success and failure texts
 * for a change or a load; a load passes -1, so a successful load shows no toast.
 */
package de.belvezo.messenger.task;

import android.content.Context;

import de.belvezo.messenger.R;

public abstract class AbstractProfilePictureTask extends ProgressDialogTask<Void, Void> {

    public AbstractProfilePictureTask(Context context, boolean change) {
        super(
                context,
                change ? R.string.profile_picture_change_wait : R.string.profile_picture_load_wait,
                change ? R.string.profile_picture_change_success : -1,
                change ? R.string.profile_picture_change_fail : R.string.profile_picture_load_fail
        );
    }
}
