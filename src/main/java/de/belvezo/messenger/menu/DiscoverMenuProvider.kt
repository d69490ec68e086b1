/*
 * Inflates the discover menu and opens group creation from it only when a network connection is
 * present.
 */
package de.belvezo.messenger.menu

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.discover.DiscoverViewFragment
import de.belvezo.messenger.util.ActivityManager

class DiscoverMenuProvider(private val discoverViewFragment: DiscoverViewFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_discover, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.create_group) {
            if (NetworkManager.checkConnected(discoverViewFragment.requireContext())) {
                // Passes true where ChatsMenuProvider passes false for the same item id.
                ActivityManager.openGroupActivity(discoverViewFragment.context, true)
                return true
            }
            // Without a connection the selection is reported unhandled.
            return false
        }
        return false
    }
}
