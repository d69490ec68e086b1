package de.belvezo.messenger.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.chat.ServerTest;
import de.belvezo.messenger.chat.VoiceChatActivity;
import de.belvezo.messenger.coroutine.CoroutineManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/** Issue 8: a text or an image shared from another app goes to the contact chosen in the share screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsShareTest extends ServerTest {

    private static final String BEN = "4915100000052";

    @Test
    public void sharedTextAndImageReachTheChosenContact() throws Exception {
        user(BEN, "Ben");
        ServiceManager.getInstance().getContactRepository().save(BEN + DOMAIN, "Ben", "ben-key");
        waitFor(NetworkManager.INSTANCE::isConnected);

        ActivityController<VoiceChatActivity> textChat = Robolectric.buildActivity(VoiceChatActivity.class,
                shareToBen(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this"))).setup();
        waitFor(() -> sentTo(BEN).stream().anyMatch(push -> "Look at this".equals(push.get("body")))
                && !CoroutineManager.INSTANCE.isRunning("ShareCoroutine"));
        // Turning the device recreates the chat with its intent: the shared text is not sent again.
        textChat.recreate();
        waitFor(() -> !CoroutineManager.INSTANCE.isRunning("ShareCoroutine"));
        assertEquals(1, ServiceManager.getInstance().getMessageRepository().getMessages(BEN + DOMAIN, Type.CHAT).stream()
                .filter(message -> "Look at this".equals(message.getText())).count());

        File beach = png(new File(app.getCacheDir(), "beach.png"));
        Intent chat = shareToBen(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(beach)));
        // The progress animation of the sending row would keep the looper busy: frames only with the clock.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(VoiceChatActivity.class, chat).setup();
        assertEquals("image/png", fileSentTo(BEN).get("mimeType"));
    }

    /** Shares through the share screen to Ben, and gives the opening of the chat that it starts. */
    private Intent shareToBen(Intent send) throws Exception {
        assertEquals(ContactsShareActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ContactsShareActivity share = Robolectric.buildActivity(ContactsShareActivity.class, send).setup().get();
        RecyclerView list = share.findViewById(R.id.checkedContactsListView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(share).clickMenuItem(R.id.finish);
        Intent chat = shadowOf(share).getNextStartedActivity();
        assertEquals(VoiceChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat;
    }
}
