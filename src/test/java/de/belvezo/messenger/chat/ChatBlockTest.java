/*
 * Saves a chat with a number for which this test creates no server user and opens it through its
 * pending intent. It then waits for the chat screen to hide its input and for the repository to
 * mark the chat blocked.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import de.belvezo.messenger.R;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat with a number that the server does not know (any more) is blocked when it opens: its
 * input goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBlockTest extends ServerTest {

    private static final String GONE = "4915100000009";

    @Test
    public void chatWithAnUnregisteredNumberIsBlockedWhenItOpens() throws Exception {
        Chat chat = ServiceManager.getInstance().getChatRepository().save(GONE + DOMAIN, "Gone", null, false, Type.CHAT);
        // The intent saved inside the pending intent is what a tap would start, so the chat opens
        // the way the app opens it.
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent()).setup().get();
        waitFor(() -> activity.findViewById(R.id.inputLayout).getVisibility() == View.GONE);
        assertTrue(ServiceManager.getInstance().getChatRepository().get(GONE + DOMAIN).isBlocked());
    }
}
