package de.belvezo.messenger.chat;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.background.connection.ConnectionManager;
import de.belvezo.messenger.service.ServiceManager;
import de.belvezo.messenger.service.domain.Chat;
import de.belvezo.messenger.service.domain.Type;
import de.belvezo.messenger.util.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Ben and the app's user have each other as contacts; while his chat is open, it takes the default
 * state for his empty one, and its toolbar follows his state: online, then, offline, the time he
 * was last online.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest extends ServerTest {

    private static final String BEN = "4915100000002";

    @Test
    public void chatToolbarShowsOnlineAndThenLastOnline() throws Exception {
        user(BEN, "Ben");
        http("PUT", "users/" + ME + "/contacts", "[{\"userName\":\"" + BEN + "\",\"name\":\"Ben\"}]");
        http("PUT", "users/" + BEN + "/contacts", "[{\"userName\":\"" + ME + "\",\"name\":\"Me\"}]");
        http("PUT", "users/" + BEN + "/last-online", "{\"visible\":true}");
        ServiceManager.getInstance().getContactRepository().save(BEN + DOMAIN, "Ben", "ben-lookup");
        // Signed in (the code was confirmed) and connected, as after the start of a registered app.
        ServiceManager.getInstance().getAccountRepository().setVerified(true);
        ConnectionManager.getInstance().connectAndLogin(app);
        Chat chat = ServiceManager.getInstance().getChatRepository().save(BEN + DOMAIN, "Ben", null, false, Type.CHAT);
        VoiceChatActivity activity = Robolectric.buildActivity(VoiceChatActivity.class,
                shadowOf(ActivityManager.createChatPendingIntent(app, chat, false, false)).getSavedIntent()).setup().get();
        TextView subtitle = activity.findViewById(R.id.toolbar_subtitle);
        // Ben has set no state text: his accepted contact brings the default state.
        waitFor(() -> {
            deliverPushes();
            return app.getString(R.string.default_state).equals(ServiceManager.getInstance().getMetadataRepository().getState(BEN + DOMAIN));
        });

        http("POST", "users/" + BEN + "/state", "{\"mode\":\"online\",\"text\":\"Hi\"}");
        waitFor(() -> {
            deliverPushes();
            return app.getString(R.string.online).equals(subtitle.getText().toString());
        });
        http("POST", "users/" + BEN + "/state", "{\"mode\":\"offline\"}");
        String lastOnline = app.getString(R.string.last_online_date, "");
        waitFor(() -> {
            deliverPushes();
            return subtitle.getText().toString().startsWith(lastOnline);
        });
    }
}
