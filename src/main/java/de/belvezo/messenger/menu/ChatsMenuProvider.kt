/*
 * Inflates the chats menu and handles its items: creating a group needs a network connection,
 * connecting the web client needs camera permission, and each returns false when its check fails.
 */
package de.belvezo.messenger.menu

import android.Manifest
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.MenuProvider
import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.chat.ChatListFragment
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.PermissionUtil

class ChatsMenuProvider(private val chatListFragment: ChatListFragment) : MenuProvider {
    /**
     * Must be assigned before the connect_web item is selected, otherwise reading it throws.
     */
    lateinit var startPermissionResult: ActivityResultLauncher<Array<String>>

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_chats, menu)
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        if (itemId == R.id.create_group) {
            if (NetworkManager.checkConnected(chatListFragment.requireContext())) {
                // This call passes false where DiscoverMenuProvider passes true.
                ActivityManager.openGroupActivity(chatListFragment.context, false)
                return true
            }
            return false
        } else if (itemId == R.id.connect_web) {
            if (PermissionUtil.checkPermission(
                    chatListFragment.activity, startPermissionResult, Manifest.permission.CAMERA
                )
            ) {
                chatListFragment.openWebClientActivity()
                return true
            }
            return false
        }
        // Unknown item ids return false so other menu handlers can process them.
        return false
    }
}
