/*
 * Builds a tabbed media picker whose tabs depend on the MODE intent extra, and hands back what has
 * been gathered in MediaSelectionStore as the activity result. onCreate fills the ViewPager, binds
 * the tab layout to it and routes the floating action button into returnResult; category fragments
 * reach the same path through the SendListener callback. When a page becomes selected, its
 * fragment is told through TabClickListener if it implements it. Up, Back and a successful send
 * all clear the shared store before the activity finishes.
 */
package de.belvezo.messenger.mediapicker

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import de.belvezo.messenger.mediapicker.fragment.AudioFragment
import de.belvezo.messenger.mediapicker.fragment.CategoryFragment
import de.belvezo.messenger.mediapicker.fragment.DocumentFragment
import de.belvezo.messenger.mediapicker.fragment.ImageFragment
import de.belvezo.messenger.mediapicker.fragment.VideoFragment
import de.belvezo.messenger.mediapicker.model.MediaType
import de.belvezo.messenger.mediapicker.toolbar.ToolbarSelectionActivity
import java.io.Serializable

class MediaPickerActivity : ToolbarSelectionActivity(), CategoryFragment.SendListener {
    private lateinit var viewPager: ViewPager
    /**
     * Mirrors the checked state of the uncrompressed menu item and is returned as the UNCOMPRESSED
     * extra; it stays false unless the user checks that item.
     */
    private var uncompressed = false
    /**
     * Kept as a field so onDestroy removes the same listener instance that setupViewPager
     * registered.
     */
    private lateinit var pageChangeListener: ViewPager.OnPageChangeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager = findViewById(R.id.viewpager)

        // The adapter is filled and attached before setupWithViewPager, so the tab layout builds
        // its tabs from the adapter's page titles.
        setupViewPager()
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _: View? -> send() }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewPager.removeOnPageChangeListener(pageChangeListener)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val id = menuItem.itemId
        if (id == android.R.id.home) {
            MediaSelectionStore.getInstance().clear()
            finish()
            return true
        }
        if (id == R.id.uncrompressed) {
            // Android does not flip a checkable menu item by itself, so the handler toggles it and
            // copies the new state into the flag.
            menuItem.isChecked = !menuItem.isChecked
            uncompressed = menuItem.isChecked
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onBackPressed() {
        // Back leaves the picker as Up does, so the next picker launch starts empty too.
        MediaSelectionStore.getInstance().clear()
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.media_picker_menu, menu)
        return true
    }

    private fun getMode(): Int {
        // Returns -1 when the extra is absent; with -1, or any value outside 1 to 5, no tab is
        // added and the pager stays empty.
        return intent.getIntExtra(IntentParamKey.MODE.key, -1)
    }

    override val layout: Int
        get() = R.layout.activity_media_picker

    // Mode 1 shows all tabs, modes 2-5 show a single media type
    private fun setupViewPager() {
        val mode = getMode()
        val adapter = ViewPagerAdapter(supportFragmentManager)

        // For example, mode 3 skips this block and the ones for audio and document, so only the
        // VIDEO tab is added.
        if (mode == 1 || mode == 2) {
            adapter.addFragment(MediaType.IMAGE, ImageFragment(this))
        }
        if (mode == 1 || mode == 3) {
            adapter.addFragment(MediaType.VIDEO, VideoFragment(this))
        }
        if (mode == 1 || mode == 4) {
            adapter.addFragment(MediaType.AUDIO, AudioFragment(this))
        }
        if (mode == 1 || mode == 5) {
            adapter.addFragment(MediaType.DOCUMENT, DocumentFragment())
        }

        viewPager.adapter = adapter
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Looks up the fragment shown at the newly selected position so that only that
                // page receives onTabClicked.
                val fragment = adapter.instantiateItem(viewPager, position)
                if (fragment is TabClickListener) {
                    (fragment as TabClickListener).onTabClicked()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }
        viewPager.addOnPageChangeListener(pageChangeListener)
    }

    /**
     * Reached from the floating action button and from CategoryFragment when MediaActivity reports
     * that the user chose to send.
     */
    override fun send() {
        returnResult()
    }

    /**
     * An empty selection only shows a toast and leaves the store and the activity as they are.
     * Otherwise the extras are written before the store is cleared and the activity finishes.
     */
    private fun returnResult() {
        val mediaSelectionStore = MediaSelectionStore.getInstance()
        val result = mediaSelectionStore.allSelectedMedias
        if (result.isEmpty()) {
            Toast.makeText(this, R.string.select_media_file, Toast.LENGTH_SHORT).show()
            return
        }
        val resultIntent = Intent()
        resultIntent.putExtra(IntentParamKey.UNCOMPRESSED.key, uncompressed)
        // putExtra needs a Serializable here, so the cast fails at run time if the list's class
        // does not implement it.
        resultIntent.putExtra(IntentParamKey.RESULT.key, result as Serializable)
        setResult(RESULT_OK, resultIntent)
        mediaSelectionStore.clear()
        finish()
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        private val fragments: MutableMap<MediaType, Fragment>

        init {
            // A LinkedHashMap keeps insertion order, so position n is the nth added media type;
            // adding an existing type again replaces its fragment but keeps its position.
            fragments = LinkedHashMap()
        }

        override fun getItem(position: Int): Fragment {
            // Keys are copied into an array on each call, and a position at or beyond the map size
            // throws an index exception.
            val key = fragments.keys.toTypedArray()[position]
            val fragment = fragments[key]
            if (fragment == null) {
                throw IllegalArgumentException("Fragment not found for position $position")
            }
            return fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        fun addFragment(mediaType: MediaType, fragment: Fragment) {
            fragments[mediaType] = fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            val mediaType = fragments.keys.toTypedArray()[position]
            return mediaType.getTitle(this@MediaPickerActivity)
        }
    }
}
