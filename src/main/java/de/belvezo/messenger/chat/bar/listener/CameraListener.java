/*
 * Handles a tap on the camera button. It builds the list of permissions the camera picker needs
 * and hands them, with the launcher, to PermissionUtil. It starts the picker through the given
 * runnable only when that check returns true.
 */
package de.belvezo.messenger.chat.bar.listener;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import de.belvezo.messenger.media.util.Environment;
import de.belvezo.messenger.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class CameraListener implements View.OnClickListener {

    private final Context context;
    private final ActivityResultLauncher<String[]> startForCameraPermissionResult;
    private final Runnable openCameraPickerActivity;

    public CameraListener(
            Context context,
            ActivityResultLauncher<String[]> startForCameraPermissionResult,
            Runnable openCameraPickerActivity
    ) {
        this.context = context;
        this.startForCameraPermissionResult = startForCameraPermissionResult;
        this.openCameraPickerActivity = openCameraPickerActivity;
    }

    @Override
    public void onClick(View view) {
        // The list is a local built fresh on every tap, so the optional storage entry never piles
        // up across clicks.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.RECORD_AUDIO);

        // Write access to storage is added only when Environment.isMaxSdkVersion passes for
        // Android P, so the array holds either two or three permissions.
        if (Environment.isMaxSdkVersion(Build.VERSION_CODES.P)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The list becomes a String array because the check takes the permissions in that form.
        if (PermissionUtil.checkPermission(context, startForCameraPermissionResult, permissions.toArray(new String[0]))) {
            openCameraPickerActivity.run();
        }
    }

}
