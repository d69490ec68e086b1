/*
 * Grants audio recording, opens Ben's chat, and taps the multi button briefly, so the bar fragment
 * is replaced by the speech bar. Results are then fed in through Robolectric's speech recognizer
 * shadow. Partial results must show in the speech input field at once. Final results must be
 * stored and sent, leave the PROGRESS state, and appear in Ben's push queue, after which the bar
 * must go back to the chat bar.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.belvezo.messenger.R;
import de.belvezo.messenger.chat.bar.ChatBarFragment;
import de.belvezo.messenger.chat.bar.SpeechToTextBarFragment;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/**
 * A tap on the microphone button of the chat bar opens the speech bar; the recognizer's partial
 * text shows in it, and the final text goes to Ben.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void tappedMicrophoneButtonSendsTheRecognizedText() throws Exception {
        user(BEN, "Ben");
        // Robolectric grants no runtime permissions by itself, so RECORD_AUDIO is granted before
        // the tap.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Chat chat = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent()).setup().get();
        View button = activity.findViewById(R.id.multiButton);

        // Down and up are 50 ms apart, so the touch is a tap; VoiceMessageTest holds the same
        // button past the long-press timeout instead.
        long down = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for both the fragment swap and the recognizer that the speech bar creates.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.barFragment) instanceof SpeechToTextBarFragment
                && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // Partial results are asserted without waiting, so the field must be updated within the
        // callback.
        recognizer.triggerOnPartialResults(texts("Hello"));
        assertEquals("Hello", ((EditText) activity.findViewById(R.id.speech_input_field)).getText().toString());
        recognizer.triggerOnResults(texts("Hello Ben"));
        waitFor(() -> {
            Message last = ServiceManager.getInstance().getMessageRepository().getLastMessage(BEN + DOMAIN, Type.CHAT);
            // A message still in PROGRESS is being sent; the wait ends once it has left that
            // state.
            return last != null && "Hello Ben".equals(last.getText()) && last.getState() != Message.State.PROGRESS;
        });
        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-" + BEN);
        assertTrue(atBen.toString(), atBen.stream().anyMatch(push -> "Hello Ben".equals(push.get("body"))));
        // After the final text is sent, the bar fragment must be replaced by the chat bar again.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.barFragment) instanceof ChatBarFragment);
    }

    /**
     * Builds the results Bundle that the recognizer's listener reads: RESULTS_RECOGNITION holding
     * a single candidate.
     */
    private static Bundle texts(String text) {
        Bundle results = new Bundle();
        // putStringArrayList takes an ArrayList, so the List.of result is copied into one.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(text)));
        return results;
    }
}
