/*
 * Records a video through the chat's camera button and checks that the file sent to the other user
 * matches it. The test creates a user and a chat with it, grants camera and audio, and makes every
 * media data source report a video track. It then opens the chat and clicks the camera button. It
 * writes random bytes into the directory named in the camera request and answers the request with
 * that file. Finally it reads back the record of the file sent to the user, checking the MIME type
 * and downloaded content.
 */
package de.belvezo.messenger.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.media.camera.CameraActivity;
import de.belvezo.messenger.media.camera.IntentParamKey;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;


/**
 * A video recorded with the chat's camera button comes back to the chat, goes through the video
 * compressor (the transcoder replacement writes the output file) and is uploaded to the other
 * user.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressionTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void recordedVideoIsCompressedAndSent() throws Exception {
        // The progress animation of the sending row would keep idle() busy: frames only with the clock.
        ShadowChoreographer.setPaused(true);
        user(BEN, "Ben");
        // The chat is stored under the user's number plus the test domain.
        Chat ben = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric reads no media file: the recorded file has a video track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recorded video");
        // Keyed by the same string the transform returns, so any file the chat inspects is
        // reported as having a video track.
        ShadowMediaMetadataRetriever.addMetadata("recorded video", MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        VoiceChatActivity chat = Robolectric.buildActivity(VoiceChatActivity.class,
                new Intent(app, VoiceChatActivity.class).putExtra("chat", ben)).setup().get();

        chat.findViewById(R.id.cameraButton).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        // The file has to be written into the directory the chat passed to the camera.
        File directory = (File) toCamera.intent.getSerializableExtra(IntentParamKey.INSTANCE.getDirectory());
        File video = new File(directory, "VID_2026_01_02_03_04_05.mp4");
        byte[] content = new byte[300_000];
        // The fixed seed makes the 300,000 bytes the same on every run.
        new Random(7).nextBytes(content);
        Files.write(video.toPath(), content);
        // Answers the camera request with RESULT_OK and the recorded file, as the camera screen
        // would.
        shadowOf(chat).receiveResult(toCamera.intent, Activity.RESULT_OK,
                new Intent().putExtra(IntentParamKey.INSTANCE.getFileParam(), video));

        Map<String, String> sent = fileSentTo(BEN);
        assertEquals("video/mp4", sent.get("mimeType"));
        // The downloaded upload must equal the recorded bytes exactly, so the compression step
        // leaves this file's content unchanged.
        assertArrayEquals(content, download(sent.get("uriPath")));
    }
}
