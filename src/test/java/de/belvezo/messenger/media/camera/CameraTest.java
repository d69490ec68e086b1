package de.belvezo.messenger.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.media.camera.controller.CameraXController;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * The camera screen closes when its permissions are refused. Once they are granted, the camera
 * button of a chat opens the camera screen: CameraX starts (with its camera2 configuration) behind
 * the preview, holding the record button starts a video recording until it is let go, and closing
 * the screen hands nothing back. Robolectric's device has no camera, so no photo can be taken
 * here, and a recording ends without a file.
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

        // Holding the record button still, without moving, starts a recording; letting go stops it.
        View record = camera.findViewById(de.belvezo.messenger.media.R.id.record_button);
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(CameraXController.INSTANCE.isVideoRecording());
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(CameraXController.INSTANCE.isVideoRecording());

        camera.findViewById(de.belvezo.messenger.media.R.id.close_button).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
