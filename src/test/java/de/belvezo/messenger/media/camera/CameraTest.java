package de.belvezo.messenger.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The camera screen closes when its permissions are refused. Once they are granted, the camera
 * button of a chat opens the camera screen: CameraX starts (with its camera2 configuration) behind
 * the preview, and closing the screen hands nothing back. Robolectric's
 * device has no camera, so no photo can be taken here.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest extends ServerTest {

    @Test
    public void cameraScreenStartsCameraXAndClosesWithoutResult() throws Exception {
        Chat ben = ServiceManager.getInstance().getChatRepository().save("4915100000002" + DOMAIN, "Ben", null, false, Type.CHAT);
        // The first open is refused its permissions: the screen closes.
        ActivityController<CameraActivity> refused = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra(IntentParamKey.INSTANCE.getDirectory(), app.getCacheDir())).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(refused.get()).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        refused.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(refused.get().isFinishing());
        refused.pause().stop().destroy();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(app, VoiceChatActivity.class).putExtra("chat", ben)).setup().get();
        chat.findViewById(de.belvezo.messenger.R.id.cameraButton).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        waitFor(() -> ProcessCameraProvider.getInstance(camera).isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.findViewById(de.belvezo.messenger.media.R.id.camera_preview) instanceof PreviewView);
        ProcessCameraProvider.getInstance(camera).get();

        camera.findViewById(de.belvezo.messenger.media.R.id.close_button).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
