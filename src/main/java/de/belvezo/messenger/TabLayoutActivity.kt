package de.belvezo.messenger

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import de.belvezo.messenger.chat.ChatListFragment
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.contact.ContactsFragment
import de.belvezo.messenger.contact.model.ShareMessage
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.coroutine.share.ShareCoroutine
import de.belvezo.messenger.discover.DiscoverViewFragment
import de.belvezo.messenger.profile.ProfileViewFragment

/**
 * Main screen: the tabs contacts (0), chats (1), discover (2) and profile (3) in a ViewPager2
 * under a TabLayout. The toolbar shows the selected tab's title and subtitle. The extra
 * "selectedTab" picks the tab, and "shareMessages", already addressed to contacts, are sent.
 */
class TabLayoutActivity : AbstractToolbarActivity() {

    lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun getLayout(): Int = R.layout.activity_tab_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = TABS.size

            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> ContactsFragment.create()
                1 -> ChatListFragment.create()
                2 -> DiscoverViewFragment.create()
                else -> ProfileViewFragment.create()
            }
        }
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.setText(TABS[position].first).setIcon(TABS[position].second)
        }.attach()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = showToolbarText(position)
        })
        // A recreated screen keeps its tab and must not send the shares again.
        if (savedInstanceState == null) {
            openIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openIntent(intent)
    }

    fun isSelected(position: Int): Boolean = tabLayout.selectedTabPosition == position

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun openIntent(intent: Intent) {
        val selectedTab = intent.getIntExtra("selectedTab", 1)
        viewPager.setCurrentItem(selectedTab, false)
        showToolbarText(selectedTab)
        (intent.getSerializableExtra("shareMessages") as? ArrayList<ShareMessage>)?.let {
            CoroutineManager.launch(ShareCoroutine(this, it))
        }
    }

    /**
     * The subtitle is the one the tab stored; a tab not created yet sets its own when it resumes.
     */
    private fun showToolbarText(position: Int) {
        setToolbarTitle(TABS[position].first)
        // FragmentStateAdapter tags each page fragment "f" followed by its item id, the position.
        setToolbarSubtitle((supportFragmentManager.findFragmentByTag("f$position") as? TabFragment)?.toolbarSubtitle)
    }

    companion object {
        private val TABS = listOf(
            R.string.contacts to R.drawable.account_box_multiple,
            R.string.chats to R.drawable.chat,
            R.string.discover to R.drawable.compass_outline,
            R.string.profile to R.drawable.account_circle
        )
    }
}
