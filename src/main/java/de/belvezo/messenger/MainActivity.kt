/*
 * Startup screen that decides where the app goes next. onCreate applies the theme and splash
 * screen and installs the Updater. It then either sends an account that is unregistered or
 * unverified to the welcome activity, with all updates marked installed, or opens the tab layout
 * when hasAllInstalled is true. Otherwise the activity stays open: onResume runs executeUpdates
 * once checkPermissions passes, and onRequestPermissionsResult retries that path after a
 * permission answer. A successful update opens the tab layout, a failed one just closes the
 * activity, and onDestroy uninstalls the updater.
 */
package de.belvezo.messenger

import android.os.Bundle
import android.view.View

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.media.util.Environment
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.update.Updater
import de.belvezo.messenger.update.Version
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.PermissionUtil
import de.belvezo.messenger.util.ThemeManager

import timber.log.Timber

class MainActivity : AbstractToolbarActivity() {

    /**
     * Assigned in onCreate, which runs before onResume, onRequestPermissionsResult and onDestroy
     * read it.
     */
    private lateinit var updater: Updater
    /**
     * Stays null until onCreate looks it up; handed to both permission checks.
     */
    private var mainRootLayout: View? = null
    private val accountRepository: AccountRepository =
        ServiceManager.getInstance().accountRepository;

    override fun getLayout(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeManager.getInstance().setCurrentTheme(this)

        // Called before super.onCreate, as the AndroidX splash screen API expects.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Set main root layout
        mainRootLayout = findViewById(R.id.main_root_layout)
        // Install updater
        updater = Updater.getInstance()
        Timber.tag(TAG).i("Install updater.")
        updater.install(this)

        // Not registered or not verified yet
        if (!accountRepository.isRegistered() || !accountRepository.isVerified()) {
            // Set all updates as installed
            Timber.tag(TAG).i("Set all updates as installed.")
            // Any account that is not both registered and verified skips updating entirely.
            updater.setAllInstalled()
            // Open welcome activity
            ActivityManager.openWelcomeActivity(this)
            // Finish
            finish()
        } else if (updater.hasAllInstalled()) {
            // Open bottom navigation
            openBottomNavigationActivity()

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only answers to the request made from onResume with this code are handled here.
        if (requestCode == UPDATER_PERMISSION_REQUEST_CODE) {
            if (!updater.hasAllInstalled()) {
                // Updates run only when PermissionUtil returns true for this result.
                if (PermissionUtil.handlePermissionResult(
                        this, mainRootLayout,
                        permissions, grantResults, -2
                    )
                ) {
                    // Execute all updates
                    executeUpdates()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (!updater.hasAllInstalled()) {
            if (updater.checkPermissions(mainRootLayout, UPDATER_PERMISSION_REQUEST_CODE)) {
                // Execute all updates
                executeUpdates()
            }
        }
    }

    /**
     * Execute all updates.
     */
    private fun executeUpdates() {
        // With no version available nothing happens and the activity stays open.
        Environment.getVersion(this)?.let {
            // Get current version
            val version = Version(it.first, it.second)
            if (updater.isUpdatable(version)) {
                // Update
                updater.update(version, object : Updater.UpdateCallback {
                    override fun success() {
                        // Open bottom navigation
                        openBottomNavigationActivity()
                    }

                    // A failed update closes this screen without opening the tab layout.
                    override fun fail() {
                        // Finish
                        finish()
                    }
                })
            } else {
                // Open bottom navigation
                openBottomNavigationActivity()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Timber.tag(TAG).i("Uninstall updater.")
        // Uninstall updater
        updater.uninstall()
    }

    /**
     * Open bottom navigation.
     */
    private fun openBottomNavigationActivity() {
        ActivityManager.openTabLayoutActivity(this, 1)
        // Finishing removes this startup screen from the back stack.
        finish()
    }

    companion object {
        private const val UPDATER_PERMISSION_REQUEST_CODE = 1
        private const val TAG = "MainActivity"
    }
}
