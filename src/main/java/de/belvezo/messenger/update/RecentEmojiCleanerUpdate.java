/*
 * Clears the "emojis" preferences file, which holds the recent emoji list. The update is complete
 * when that file holds no entries at all. execute empties it with a synchronous commit.
 */
package de.belvezo.messenger.update;

import android.content.Context;
import android.content.SharedPreferences;

import de.belvezo.messenger.R;

public class RecentEmojiCleanerUpdate extends AbstractUpdate {

    private static final String PREFERENCES_NAME = "emojis";

    public RecentEmojiCleanerUpdate(Context context) {
        super(context);
    }

    @Override
    public Version getVersion() {
        return Version._0_91_0();
    }

    @Override
    public boolean isComplete() {
        SharedPreferences preferences = getSharedPreferences(getContext());
        // Any remaining key counts, not only recent emoji entries, because the file is checked as
        // a whole.
        return preferences.getAll().isEmpty();
    }

    @Override
    public void execute() throws Exception {
        SharedPreferences preferences = getSharedPreferences(getContext());
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        // commit writes synchronously, so an isComplete call made right after execute already sees
        // the empty file.
        edit.commit();
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getDescription() {
        return R.string.clear_recent_emojis;
    }

    @Override
    public String[] getPermissions() {
        return null;
    }

}
