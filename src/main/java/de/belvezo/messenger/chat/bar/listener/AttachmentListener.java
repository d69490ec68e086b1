/*
 * Handles a tap on the attachment button. The media picker opens only after a storage permission
 * check through PermissionUtil, which is given the launcher. The picker is started by the supplied
 * runnable.
 */
package de.belvezo.messenger.chat.bar.listener;

import android.content.Context;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import de.belvezo.messenger.util.PermissionUtil;

public class AttachmentListener implements View.OnClickListener {

    private final Context context;
    private final ActivityResultLauncher<String[]> startForMediaPickerPermissionResult;
    private final Runnable openMediaPickerActivity;

    public AttachmentListener(
            Context context,
            ActivityResultLauncher<String[]> startForMediaPickerPermissionResult,
            Runnable openMediaPickerActivity
    ) {
        this.context = context;
        this.startForMediaPickerPermissionResult = startForMediaPickerPermissionResult;
        this.openMediaPickerActivity = openMediaPickerActivity;
    }

    @Override
    public void onClick(View view) {
        // When the check returns false this tap does nothing more; the runnable runs only on true.
        if (PermissionUtil.checkExternalStoragePermission(context, startForMediaPickerPermissionResult)) {
            openMediaPickerActivity.run();
        }
    }

}
