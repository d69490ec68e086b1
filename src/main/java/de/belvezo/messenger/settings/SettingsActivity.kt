/*
 * Supplies the base settings activity with the settings toolbar title and a new SettingsFragment
 * on every read.
 */
package de.belvezo.messenger.settings

import androidx.fragment.app.Fragment
import de.belvezo.messenger.R

class SettingsActivity : AbstractSettingsActivity() {
    override val toolbarTitle: Int
        get() = R.string.settings

    override val settingsFragment: Fragment
        get() = SettingsFragment()
}
