package de.belvezo.messenger.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import de.belvezo.messenger.R
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.util.FragmentManager

/**
 * Base of the settings screens: the toolbar with up navigation and the subclass's title above the
 * subclass's settings fragment.
 */
abstract class AbstractSettingsActivity : AbstractToolbarActivity() {

    abstract val toolbarTitle: Int

    abstract val settingsFragment: Fragment

    override fun getLayout(): Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(toolbarTitle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A recreated screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            FragmentManager.openFragment(supportFragmentManager, R.id.settings_fragment, settingsFragment)
        }
    }
}
