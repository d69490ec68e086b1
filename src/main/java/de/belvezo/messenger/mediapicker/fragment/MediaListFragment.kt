/*
 * Builds a paged media list for one tab. onCreateView inflates the list layout, sets up a
 * RecyclerView with a linear layout, a MediaAdapter and a touch listener, then creates a Paginator
 * that uses this fragment as its Loadable page source. Subclasses supply getType() and the page
 * loading. The lateinit views and paginator exist only after onCreateView has run.
 */
package de.belvezo.messenger.mediapicker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.mediapicker.MediaTouchListener
import de.belvezo.messenger.mediapicker.R
import de.belvezo.messenger.mediapicker.TabClickListener
import de.belvezo.messenger.mediapicker.adapter.MediaAdapter
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.mediapicker.pagination.Loadable
import de.belvezo.messenger.mediapicker.pagination.Paginator
import de.belvezo.messenger.mediapicker.toolbar.ToolbarFragment

abstract class MediaListFragment : ToolbarFragment(),
    Loadable<Media>,
    TabClickListener {

    lateinit var recyclerView: RecyclerView
    lateinit var mediaAdapter: MediaAdapter
    lateinit var paginator: Paginator<Media, MediaAdapter.MediaViewHolder>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_list, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.itemAnimator = DefaultItemAnimator()

        mediaAdapter = MediaAdapter(requireContext(), R.layout.media_list_item, -1)
        recyclerView.adapter = mediaAdapter
        // The touch listener takes getType() and toolbarListener.maxSelection at creation, so a
        // subclass must be able to answer getType() at this point.
        recyclerView.addOnItemTouchListener(
            MediaTouchListener(
                context,
                recyclerView,
                this,
                getType(),
                toolbarListener.maxSelection
            )
        )

        // The paginator receives the adapter already attached above, and this fragment to load its
        // pages.
        paginator = Paginator(recyclerView, mediaAdapter, this)

        return view
    }

    override fun onTabClicked() {
        // Repeated tab clicks keep the items already loaded; a reload happens only when nothing
        // has loaded yet.
        if (!paginator.isLoaded()) {
            paginator.reload()
        }
    }

    abstract fun getType(): MediaType?
}
