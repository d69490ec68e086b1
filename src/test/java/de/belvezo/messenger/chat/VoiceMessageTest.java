package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.adapter.row.AudioRow;
import de.belvezo.messenger.chat.bar.RecordBarFragment;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/**
 * Holding the microphone button of the chat bar records a voice message into the record bar
 * (MediaRecorder's shadow); releasing it sends the recording to Ben, and its row plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void heldMicrophoneButtonRecordsAndReleasedSendsTheVoiceMessage() throws Exception {
        user(BEN, "Ben");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Chat chat = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent()).setup().get();
        View button = activity.findViewById(R.id.multiButton);

        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.barFragment) instanceof RecordBarFragment bar && bar.isRecording());
        // The microphone's sound, as the recorder would write it.
        RecordBarFragment bar = (RecordBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.barFragment);
        byte[] sound = new byte[8000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) (Math.sin(i / 5.0) * 100);
        }
        Files.write(bar.getAudioFile().toPath(), sound);
        // The progress animation of the sending row would keep idle() busy: frames only with the clock.
        ShadowChoreographer.setPaused(true);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));

        waitOnClock(() -> {
            Message last = ServiceManager.getInstance().getMessageRepository().getLastMessage(BEN + DOMAIN, Type.CHAT);
            return last != null && last.getState() != Message.State.PROGRESS;
        });
        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-" + BEN);
        assertTrue(atBen.toString(), atBen.stream().anyMatch(push -> "FILE".equals(push.get("type")) && push.get("mimeType").startsWith("audio/")));
        assertEquals(R.id.barFragment, activity.getChatBarFragment().getId());

        // The recording plays in its row.
        ShadowChoreographer.setPaused(false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        RecyclerView list = activity.findViewById(R.id.messages_list);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.findViewHolderForAdapterPosition(0) instanceof AudioRow sent
                    && sent.getPlayStopImageView().getVisibility() == View.VISIBLE;
        });
        AudioRow row = (AudioRow) list.findViewHolderForAdapterPosition(0);
        row.getPlayStopImageView().performClick();
        // Not idled while it plays: its progress updates every 10 ms, and each frame moves the looper's clock on by 16.
        assertTrue(activity.getMessageAdapter().getAudioController().isPlaying());
        row.getPlayStopImageView().performClick();
        assertFalse(activity.getMessageAdapter().getAudioController().isPlaying());

        // A recording shows no title; the row bound again (recycled) for a song shows its title once more.
        View title = row.itemView.findViewById(R.id.title_text_tiew);
        assertEquals(0, title.getLayoutParams().height);
        Message song = ServiceManager.getInstance().getMessageRepository().getLastMessage(BEN + DOMAIN, Type.CHAT);
        song.setUri(new File(app.getFilesDir(), "song.mp3").toURI());
        row.bind(song);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, title.getLayoutParams().height);
    }
}
