/*
 * Inflates the profile menu and opens the settings activity when its settings item is picked;
 * every other item is left unhandled by returning false.
 */
package de.belvezo.messenger.menu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import de.belvezo.messenger.R
import de.belvezo.messenger.profile.ProfileViewFragment
import de.belvezo.messenger.util.ActivityManager

class ProfileMenuProvider(private val profileViewFragment: ProfileViewFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_profile, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.settings) {
            ActivityManager.openSettingsActivity(profileViewFragment.context)
            return true
        }
        return false
    }
}
