/*
 * Hosts HelpFragment under the help title by filling the two settings-activity hooks.
 */
package de.belvezo.messenger.settings;

import androidx.fragment.app.Fragment;

import de.belvezo.messenger.R;

public class HelpActivity extends AbstractSettingsActivity {

    @Override
    public int getToolbarTitle() {
        return R.string.help;
    }

    @Override
    public Fragment getSettingsFragment() {
        return new HelpFragment();
    }
}
