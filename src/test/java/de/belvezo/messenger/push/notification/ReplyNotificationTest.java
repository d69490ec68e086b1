/*
 * Ben sends a text over the server, and pushes are delivered until a notification tagged with
 * Ben's JID is shown. Its conversation title and messages are checked, and then its inline reply
 * action is fired with "Yes" typed in. The test ends when the reply is stored as sent and Ben's
 * push queue holds it.
 */
package de.belvezo.messenger.push.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Bundle;

import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Message;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.PushDelivery;

/**
 * With the app in the background, Ben's text is shown as a notification; its inline reply goes
 * back to Ben.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyNotificationTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void textIsNotifiedAndTheInlineReplyGoesToTheSender() throws Exception {
        user(BEN, "Ben");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        http("POST", "messages/send", "{\"from\":\"" + BEN + "\",\"to\":\"" + ME + "\",\"text\":\"Are you there?\",\"receiptId\":\"ben-1\"}");
        // A one-element array lets the check hand back the notification it found.
        Notification[] shown = new Notification[1];
        waitFor(() -> {
            deliverPushes();
            shown[0] = shadowOf(manager).getNotification(BEN + DOMAIN, 0);
            return shown[0] != null;
        });
        assertEquals("Ben", shown[0].extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE).toString());
        // The messages are searched through the array's text form, which also serves as the
        // failure message.
        assertTrue(Arrays.toString(shown[0].extras.getParcelableArray(Notification.EXTRA_MESSAGES)),
                Arrays.toString(shown[0].extras.getParcelableArray(Notification.EXTRA_MESSAGES)).contains("Are you there?"));

        // The reply action is the first one that carries remote inputs; get() fails the test if
        // there is none.
        Notification.Action reply = Arrays.stream(shown[0].actions).filter(a -> a.getRemoteInputs() != null).findFirst().get();
        // Builds the intent a typed reply would carry: the text goes under the first input's
        // result key and is attached with addResultsToIntent. The action's pending intent is then
        // sent with that intent.
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Yes");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        reply.actionIntent.send(app, 0, answer);
        waitFor(() -> ServiceManager.getInstance().getMessageRepository().getMessages(BEN + DOMAIN, Type.CHAT).stream()
                .anyMatch(m -> "Yes".equals(m.getText()) && m.getState() == Message.State.SEND));
        List<Map<String, String>> atBen = PushDelivery.fetch(server.apiUrl(), "token-" + BEN);
        // Any push with body "Yes" passes, whatever else is in Ben's queue.
        assertTrue(atBen.toString(), atBen.stream().anyMatch(push -> "Yes".equals(push.get("body"))));
    }
}
