/*
 * Base for updates that remember whether they have been installed, using a boolean stored in the
 * default shared preferences under the fully qualified class name. Because the key is the runtime
 * class, each subclass has its own flag, even one that only extends another update.
 */
package de.belvezo.messenger.update;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public abstract class AbstractUpdate implements Update {

    private final Context context;

    public AbstractUpdate(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public boolean isInstalled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to false, so an update whose key was never written counts as not installed.
        return preferences.getBoolean(getClass().getName(), false);
    }

    @Override
    public void setInstalled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // apply writes asynchronously, so the flag is visible in memory at once but may reach disk
        // later.
        preferences.edit()
                .putBoolean(getClass().getName(), true)
                .apply();
    }

}
