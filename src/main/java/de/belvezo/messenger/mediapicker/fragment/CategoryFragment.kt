/*
 * Base for the per-type tabs that show albums of one media type in a paged grid. onCreateView
 * builds the adapter and grid, wires item clicks and starts a Paginator whose loader asks
 * MediaStore for pages and records the total album count shown in the subtitle. Tapping an album
 * opens MediaActivity through a launcher registered in onAttach, which the framework calls before
 * onCreateView. Its result either forwards a send to the SendListener or updates that album's
 * selected-item count. Subclasses supply only the media type.
 */
package de.belvezo.messenger.mediapicker.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.mediapicker.IntentParamKey
import de.belvezo.messenger.mediapicker.MediaActivity
import de.belvezo.messenger.mediapicker.MediaStore
import de.belvezo.messenger.mediapicker.R
import de.belvezo.messenger.mediapicker.RecyclerTouchListener
import de.belvezo.messenger.mediapicker.adapter.CategoryAdapter
import de.belvezo.messenger.mediapicker.model.Category
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.mediapicker.pagination.Loadable
import de.belvezo.messenger.mediapicker.pagination.Paginator
import de.belvezo.messenger.mediapicker.toolbar.ToolbarFragment
import de.belvezo.messenger.mediapicker.util.GridUtil
import java.util.Locale

abstract class CategoryFragment(private val sendListener: SendListener) : ToolbarFragment() {

    interface SendListener {
        fun send()
    }

    private lateinit var categoryAdapter: CategoryAdapter
    private var startForMediaResult: ActivityResultLauncher<Intent>? = null
    /**
     * Overwritten by each loaded page with the first value MediaStore returns, and stays 0 until
     * the first load.
     */
    private var totalCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_grid, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // The adapter and the layout manager get the same column count so that items match the
        // grid's spans.
        val numOfGrids: Int = GridUtil.getNumberOfGrids(requireContext())
        categoryAdapter = CategoryAdapter(requireContext(), numOfGrids)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), numOfGrids)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = categoryAdapter
        recyclerView.addOnItemTouchListener(
            RecyclerTouchListener(
                requireContext(),
                recyclerView,
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View?, position: Int) {
                        val category = categoryAdapter.items[position]
                        val type = type
                        // Copying the host activity's intent carries its extras, such as MODE,
                        // over to MediaActivity.
                        val intent = Intent(requireActivity().intent)
                        intent.setClass(requireContext(), MediaActivity::class.java)
                        // The album name serves as both title and CATEGORY key; the result handler
                        // matches it against the same name.
                        intent.putExtra(IntentParamKey.TITLE.key, category.name)
                        intent.putExtra(IntentParamKey.CATEGORY.key, category.name)
                        intent.putExtra(IntentParamKey.MEDIA_TYPE.key, type)
                        // The launcher is null only if onAttach has not run yet; a tap then starts
                        // nothing.
                        if (startForMediaResult != null) {
                            startForMediaResult?.launch(intent)
                        }
                    }

                    override fun onLongClick(view: View?, position: Int) {}
                }
            )
        )

        // The Paginator calls load with a page index and size; the loader returns that page's
        // albums and stores the total count as a side effect.
        val paginator = Paginator(recyclerView, categoryAdapter, object : Loadable<Category> {
            override fun load(page: Int, size: Int): List<Category> {
                val categories = MediaStore.getCategories(requireContext(), type, page, size)
                totalCount = categories.first
                return categories.second
            }
        })
        // Loads the first page as soon as the view is built.
        paginator.reload()

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Activity result launchers must be registered before the fragment is created, which is
        // why this happens in onAttach rather than on click.
        startForMediaResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult? ->
            if (result != null && result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val send = data.getBooleanExtra(IntentParamKey.SEND.key, false)
                    // When MediaActivity asks to send, the host returns the whole selection, so
                    // the album counts are not updated.
                    if (send) {
                        sendListener.send()
                        return@registerForActivityResult
                    }
                    val categoryName = data.getStringExtra(IntentParamKey.CATEGORY.key)
                    val selectedCount = data.getIntExtra(IntentParamKey.NUMBER_OF_SELECTED_ITEMS.key, 0)
                    val categories = categoryAdapter.items
                    // Each album whose name equals the returned name gets the new count and is
                    // redrawn; a missing name updates nothing.
                    for (category in categories) {
                        if (categoryName != null && categoryName == category.name) {
                            category.numberOfSelectedItems = selectedCount
                            categoryAdapter.notifyItemChanged(categories.indexOf(category))
                        }
                    }
                }
            }
        }
    }

    override fun createSubtitle(): String {
        // Only a total of exactly 1 uses the singular string resource; for example, 3 gives "3 "
        // followed by the plural string.
        val media = if (totalCount == 1) R.string.album else R.string.albums
        return String.format(Locale.getDefault(), "%d %s", totalCount, getString(media))
    }

    abstract val type: MediaType
}
