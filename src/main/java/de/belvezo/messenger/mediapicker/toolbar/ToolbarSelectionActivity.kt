/*
 * Base activity that installs the toolbar as action bar and fills its title and subtitle from the
 * launching intent's extras. The subtitle is joined with a selection count read from
 * MediaSelectionStore, and setSubtitle recomputes that count on every call. Subclasses supply the
 * layout.
 */
package de.belvezo.messenger.mediapicker.toolbar

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import de.belvezo.messenger.media.util.InsetsUtil
import de.belvezo.messenger.mediapicker.IntentParamKey
import de.belvezo.messenger.mediapicker.MediaSelectionStore
import de.belvezo.messenger.mediapicker.R

abstract class ToolbarSelectionActivity : AppCompatActivity(), ToolbarListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(layout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        InsetsUtil.applyToolbarInsets(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        initToolbarTitle()
    }

    private fun initToolbarTitle() {
        supportActionBar?.title = getDefaultTitle()
        supportActionBar?.subtitle = createSubtitle(getSubTitle())
    }

    override fun setSubtitle(subtitle: String?) {
        supportActionBar?.subtitle = createSubtitle(subtitle)
    }

    /**
     * With no base subtitle the selection count is dropped too; otherwise, e.g., base "Photos"
     * with 3 selected gives "Photos, " followed by the formatted count.
     */
    private fun createSubtitle(subtitle: String?): String? {
        return if (subtitle != null) {
            val selectionSubTitle = createSelectionSubtile()
            if (selectionSubTitle != null) subtitle + ", " + selectionSubTitle else subtitle
        } else subtitle
    }

    private fun createSelectionSubtile(): String? {
        val selectedCount = MediaSelectionStore.getInstance().getNumberOfSelectedMedias()
        return if (selectedCount > 0) {
            val max = getMaxSelection()
            // -1 is the default from getMaxSelection when the intent sets no limit, so only the
            // count is formatted; with max 10 and 3 selected, both numbers go to the string.
            if (max == -1) {
                getString(R.string.selection_count, selectedCount)
            } else {
                getString(R.string.selection_count_with_max, selectedCount, max)
            }
        } else {
            null
        }
    }

    private fun getDefaultTitle(): String? {
        val extras = intent.extras
        return if (extras != null) {
            extras.getString(IntentParamKey.TITLE.key)
        } else null
    }

    private fun getSubTitle(): String? {
        val extras = intent.extras
        return if (extras != null) {
            extras.getString(IntentParamKey.SUB_TITLE.key)
        } else null
    }

    override fun getMaxSelection(): Int {
        val extras = intent.extras
        return if (extras != null) {
            extras.getInt(IntentParamKey.MAX_SELECTION.key, -1)
        } else -1
    }

    abstract val layout: Int
}
