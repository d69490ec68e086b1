/*
 * Opens Ben's chat after the server has been given a nickname for him, then taps the toolbar
 * title. The tap must start the contact info screen, which is built from the recorded intent. Once
 * it has loaded the nickname, it must show that nickname as the name, the number, and the nickname
 * in its own field.
 */
package de.belvezo.messenger.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
 * The title of Ben's chat opens his info page: name, number, and the nickname the server knows.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void chatTitleOpensTheContactInfoWithNameNumberAndNickname() throws Exception {
        user(BEN, "Ben");
        // The nickname is set on the server before the chat opens, so the chat screen can fetch it
        // when it starts.
        http("PUT", "users/" + BEN + "/nickname", "{\"nickname\":\"benny\"}");
        Chat chat = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        // The PendingIntent's shadow hands back the Intent saved in it, which then starts the
        // activity directly.
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent()).setup().get();

        // Ben is no phone-book contact, so his chat takes the nickname as its name.
        TextView title = activity.findViewById(R.id.toolbar_title);
        // The title shows the nickname only once it has come from the server, so this waits rather
        // than asserting at once.
        waitFor(() -> "benny".equals(title.getText().toString()));
        activity.findViewById(R.id.toolbar_title_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), open.getComponent().getClassName());
        ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, open).setup().get();
        // The nickname counts as shown only when its parent is visible; the null check guards the
        // lookup while the screen is still loading.
        waitFor(() -> info.findViewById(R.id.nicknameTextView) != null
                && ((View) info.findViewById(R.id.nicknameTextView).getParent()).getVisibility() == View.VISIBLE);
        assertEquals("benny", ((TextView) info.findViewById(R.id.nameTextView)).getText().toString());
        // The number is shown as the bare user name, without the DOMAIN part of the chat's key.
        assertEquals(BEN, ((TextView) info.findViewById(R.id.phoneNumberTextView)).getText().toString());
        assertEquals("benny", ((TextView) info.findViewById(R.id.nicknameTextView)).getText().toString());
    }
}
