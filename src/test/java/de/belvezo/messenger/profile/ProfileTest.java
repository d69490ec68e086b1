/*
 * After registering and waiting for the network, the profile tab is opened. Name and nickname are
 * changed through EditActivity, visibility is switched on in ProfileVisibilityActivity, and the
 * second entry is picked in StateActivity. Each screen is built from the intent the tab started,
 * and its result goes back with receiveResult. Every change is read back from the server through
 * me() and state(). Last, the tab must show the chosen state after a pause and resume.
 */
package de.belvezo.messenger.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.belvezo.messenger.AppTest;
import de.belvezo.messenger.R;
import de.belvezo.messenger.TabLayoutActivity;
import de.belvezo.messenger.background.connection.NetworkManager;
import de.belvezo.messenger.common.EditActivity;
import de.belvezo.messenger.manager.ChatManager;
import de.belvezo.messenger.state.StateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 8: name, nickname, status text and visibility set on the profile tab reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    private static final String ME = "4915100000061";

    @Test
    public void profileTabChangesNameNicknameStateAndVisibility() throws Exception {
        // Registration has to succeed before the server can hold a record that me() and state()
        // read.
        assertTrue(ChatManager.INSTANCE.register(app(), ME, "Me", "Hello", false));
        waitFor(NetworkManager.INSTANCE::isConnected);
        ActivityController<TabLayoutActivity> controller = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent(app(), TabLayoutActivity.class).putExtra("selectedTab", 3)).setup();
        TabLayoutActivity tabs = controller.get();
        waitFor(() -> tabs.findViewById(R.id.nameEditButton) != null);

        tabs.findViewById(R.id.nameEditButton).performClick();
        edit(tabs, "Meike");
        tabs.findViewById(R.id.nicknameEditButton).performClick();
        edit(tabs, "meike_61");
        // Waits until both edits show in the server's record before going on.
        waitFor(() -> "Meike".equals(me().get("name").getAsString()) && "meike_61".equals(me().get("nickname").getAsString()));

        tabs.findViewById(R.id.visibilityEditButton).performClick();
        Intent request = shadowOf(tabs).getNextStartedActivityForResult().intent;
        ProfileVisibilityActivity visibility = Robolectric.buildActivity(ProfileVisibilityActivity.class, request).setup().get();
        ((SwitchCompat) visibility.findViewById(R.id.visibilitySwitch)).setChecked(true);
        // Finishing the screen gives the result code and intent that are handed to the tab next.
        visibility.finish();
        shadowOf(tabs).receiveResult(request, shadowOf(visibility).getResultCode(), shadowOf(visibility).getResultIntent());
        waitFor(() -> me().get("publicly").getAsBoolean());

        tabs.findViewById(R.id.stateEditButton).performClick();
        StateActivity states = next(StateActivity.class);
        RecyclerView list = states.findViewById(R.id.stateList);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The text of row 1 is read before the click, so the checks compare against whatever that
        // row shows.
        String chosen = ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.stateText)).getText().toString();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> chosen.equals(state()));
        // Pausing and resuming the tab lets it show the chosen state, which the next line checks.
        controller.pause().resume();
        assertEquals(chosen, ((TextView) tabs.findViewById(R.id.stateTextView)).getText().toString());
    }

    /** Fills in the edit screen the host started for a result, finishes it once it may, and hands the result back. */
    private static void edit(Activity host, String text) throws InterruptedException {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, request).setup().get();
        ((EditText) edit.findViewById(R.id.edit_text)).setText(text);
        // The finish item may stay disabled until the entered text passes its checks, so it is
        // polled until enabled.
        waitFor(() -> shadowOf(edit).getOptionsMenu().findItem(R.id.finish).isEnabled());
        shadowOf(edit).clickMenuItem(R.id.finish);
        shadowOf(host).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static JsonObject me() {
        try {
            // users/find takes a JSON array of user names, e.g. ["4915100000061"], and answers
            // with an array whose first element is this user's record.
            return JsonParser.parseString(http("POST", "users/find", "[\"" + ME + "\"]")).getAsJsonArray().get(0).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String state() {
        try {
            // The state endpoint answers with an object whose "text" field is the current state
            // text.
            return JsonParser.parseString(http("GET", "users/" + ME + "/state", null)).getAsJsonObject().get("text").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
