package de.belvezo.messenger.mediapicker.toolbar

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Base of the picker tabs: keeps the host activity as its ToolbarListener and pushes the subtitle
 * that the subclass creates to the toolbar.
 */
abstract class ToolbarFragment : Fragment(), ToolbarTitleUpdater {

    /**
     * The host activity, set in onAttach. A host that is no ToolbarListener makes the cast throw.
     */
    lateinit var toolbarListener: ToolbarListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        toolbarListener = context as ToolbarListener
    }

    override fun updateSubtitle() {
        toolbarListener.setSubtitle(createSubtitle())
    }
}
