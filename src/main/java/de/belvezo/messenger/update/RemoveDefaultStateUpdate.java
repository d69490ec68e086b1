/*
 * Drops the saved last edit state when it equals the app's default state string, so that only
 * states the user entered are kept.
 */
package de.belvezo.messenger.update;

import android.content.Context;

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.Settings;

public class RemoveDefaultStateUpdate extends AbstractUpdate {

    public RemoveDefaultStateUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_91_0();
    }

    @Override
    public boolean isComplete() {
        String lastEditState = Settings.Companion.getLastEditState(getContext());
        // A missing state, or one that differs from the localised default, needs no change; the
        // comparison uses the current locale's string, so a default saved under another language
        // is not matched.
        return lastEditState == null || !lastEditState.equals(getContext().getResources().getString(R.string.default_state));
    }

    @Override
    public void execute() throws Exception {
        // Removes the key outright instead of writing an empty value, so a later read returns null
        // and isComplete passes.
        Settings.Companion.delete(getContext(), "last_edit_state");
    }

    @Override
    public int getDescription() {
        return R.string.remove_default_state;
    }

    @Override
    public String[] getPermissions() {
        return null;
    }

}
