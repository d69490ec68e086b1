package de.belvezo.messenger.mediapicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import de.belvezo.messenger.mediapicker.adapter.MediaAdapter
import de.belvezo.messenger.mediapicker.model.Media
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.mediapicker.pagination.Loadable
import de.belvezo.messenger.mediapicker.pagination.Paginator
import de.belvezo.messenger.mediapicker.toolbar.ToolbarSelectionActivity
import de.belvezo.messenger.mediapicker.toolbar.ToolbarTitleUpdater
import de.belvezo.messenger.mediapicker.util.GridUtil

import java.util.Locale

/**
 * Activity to display and handle selection of media items.
 */
class MediaActivity : ToolbarSelectionActivity(), ToolbarTitleUpdater {
    
    // The category of media that this Activity is showing.
    private var category: String? = null

    // The type of media that this Activity is showing.
    private var mediaType: MediaType? = null

    // The adapter for the RecyclerView which shows the media items.
    private lateinit var mediaAdapter: MediaAdapter

    // Total number of media items.
    private var totalCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting up the confirm button to return the result when clicked.
        findViewById<FloatingActionButton>(R.id.fab)
            .setOnClickListener {
                returnResult(true)
            }

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // Extracting parameters from the intent.
        val extras = intent.extras
        category = extras?.getString(IntentParamKey.CATEGORY.key)
        mediaType = extras?.getSerializable(IntentParamKey.MEDIA_TYPE.key) as? MediaType
        val gridColumnCount = GridUtil.getNumberOfGrids(this)

        mediaAdapter = MediaAdapter(this, R.layout.media_grid_item, gridColumnCount)
        var layoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(applicationContext, gridColumnCount)
        
        // Audio is shown as a list.
        if (mediaType == MediaType.AUDIO) {
            // Audio uses a list layout, so the grid adapter built above is replaced. The column
            // count -1 goes with the list layout, not the grid.
            mediaAdapter = MediaAdapter(this, R.layout.media_list_item, -1)
            layoutManager = LinearLayoutManager(applicationContext)
        }

        // Configuring the RecyclerView.
        recyclerView.layoutManager = layoutManager

        // Make item change animations instant
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator != null) {
            // A zero change duration makes selection changes redraw at once instead of
            // cross-fading.
            itemAnimator.changeDuration = 0
        }
        
        recyclerView.adapter = mediaAdapter

        // Assigning touch listener to the RecyclerView.
        val titleUpdate = this
        // With no media type, onCreate stops here. No touch listener, back callback or paging is
        // set up, and the adapter stays empty.
        val mType = mediaType ?: return
        val touchListener = MediaTouchListener(
            this,
            recyclerView,
            titleUpdate,
            mType,
            maxSelection
        )
        recyclerView.addOnItemTouchListener(touchListener)

        onBackPressedDispatcher.addCallback(onBackPressedCallback)

        // Loading data page by page.
        val paginator: Paginator<Media, MediaAdapter.MediaViewHolder> = Paginator(
            recyclerView, mediaAdapter,
            object : Loadable<Media> {
                override fun load(page: Int, size: Int): List<Media> {
                    val type = mediaType ?: return emptyList()
                    val data: Pair<Int, List<Media>> = MediaStore.getMedia(
                        this@MediaActivity, category, type, page,
                        size
                    )
                    // The first value of the pair is the total match count, not the size of this
                    // page. It drives the subtitle.
                    totalCount = data.first
                    return data.second
                }

                // Runs after a load, so the subtitle shows the totalCount from the latest page.
                override fun finish() {
                    updateSubtitle()
                }
            })
        paginator.reload()
    }

    override fun updateSubtitle() {
        val subtitle = createSubtitle()
        super.setSubtitle(subtitle)
    }

    override fun createSubtitle(): String {
        // Singular only for exactly 1. For example, 1 gives "1 image", while 0 and 3 give "0
        // images" and "3 images".
        val selected = String.format(
            Locale.getDefault(), "%d %s", totalCount,
            getString(
                when (mediaType) {
                    MediaType.IMAGE -> if (totalCount == 1)
                        R.string.image
                    else
                        R.string.images

                    MediaType.VIDEO -> if (totalCount == 1)
                        R.string.video
                    else
                        R.string.videos

                    MediaType.AUDIO -> if (totalCount == 1)
                        R.string.audio_file
                    else
                        R.string.audio_files

                    MediaType.DOCUMENT -> if (totalCount == 1)
                        R.string.document
                    else
                        R.string.documents

                    else -> throw IllegalArgumentException("Media type is null")
                }
            )
        )
        return selected
    }

    // Custom back press callback to handle back button press.
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            returnResult()
        }
    }

    /**
     * Handle option items from the toolbar.
     *
     * @param item Toolbar menu item.
     * @return True if the action was taken.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            returnResult()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns the category, the selected media count and the send flag to the calling Activity.
     * @param send Determines whether this method is called when user clicked the FAB or back button.
     */
    private fun returnResult(send: Boolean = false) {
        // Only the FAB path needs a selection. Back always returns a result, even with nothing
        // selected.
        if (send && MediaSelectionStore.getInstance().numberOfSelectedMedias == 0) {
            Toast.makeText(this, R.string.select_media_file, Toast.LENGTH_SHORT).show()
            return
        }

        val intent = Intent()
        intent.putExtra(IntentParamKey.CATEGORY.key, category)
        val type = mediaType ?: return
        intent.putExtra(
            IntentParamKey.NUMBER_OF_SELECTED_ITEMS.key,
            MediaSelectionStore.getInstance().getNumberOfSelectedMedias(category, type)
        )
        // Both the FAB and back return RESULT_OK, so the caller relies on this flag to tell "send"
        // from "just go back".
        intent.putExtra(IntentParamKey.SEND.key, send)
        
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override val layout: Int
        get() = R.layout.activity_media
}
