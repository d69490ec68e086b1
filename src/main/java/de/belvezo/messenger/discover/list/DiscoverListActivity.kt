/*
 * Shows a paged discover list of users, public groups or bots, chosen by the "chatType" extra,
 * with ad placeholders mixed in for users without a subscription. On scroll, loadMoreData bumps
 * currentPage and calls loadData, which picks the loader for listType. The loader's callbacks end
 * in handleLoadSuccess or handleLoadError. The isLoading and hasMoreData flags gate paging
 * requests, so scrolling cannot start a second page while one is pending. Native ads held by the
 * adapter are destroyed together with the activity.
 */
package de.belvezo.messenger.discover.list

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.belvezo.messenger.R
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.common.AbstractToolbarActivity
import de.belvezo.messenger.discover.Item
import de.belvezo.messenger.discover.loader.AdLoader
import de.belvezo.messenger.discover.loader.BotLoader
import de.belvezo.messenger.discover.loader.PublicGroupLoader
import de.belvezo.messenger.discover.loader.UserLoader
import de.belvezo.messenger.media.util.InsetsUtil
import de.belvezo.messenger.service.ConfigService
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.Type

class DiscoverListActivity : AbstractToolbarActivity() {

    private val configService: ConfigService = ServiceManager.getInstance().configService

    private lateinit var adapter: DiscoverListAdapter
    private lateinit var recyclerView: RecyclerView

    private val adLoader = AdLoader()
    private val userLoader = UserLoader()
    private val publicGroupLoader = PublicGroupLoader()
    private val botLoader = BotLoader()

    /**
     * Zero-based page index sent to the loaders; handleLoadSuccess treats page 0 as a fresh list
     * rather than an append.
     */
    private var currentPage = 0
    private var isLoading = false
    /**
     * Cleared once a page comes back short or empty, and set again only by loadInitialData.
     */
    private var hasMoreData = true
    private var listType: Type = Type.CHAT


    companion object {

        private const val PAGE_SIZE = 10
        /**
         * Counted in Discover items across the whole list, not per page.
         */
        private const val AD_INTERVAL = 10

    }

    override fun getLayout(): Int {
        return R.layout.activity_discover_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The safe cast makes a missing extra, or one of another type, fall back to CHAT.
        val serializedType = intent.getSerializableExtra("chatType") as? Type
        listType = serializedType ?: Type.CHAT
        val titleResId = intent.getIntExtra("title", R.string.discover)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle(titleResId)

        recyclerView = findViewById(R.id.recycler_view)
        InsetsUtil.applyBottomInsetAsPadding(recyclerView, false)

        setupRecyclerView()
        loadInitialData()
    }

    private fun setupRecyclerView() {
        adapter = DiscoverListAdapter(
            context = this,
            items = mutableListOf(),
            listType = listType
        )
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // Load the next page once the user is within 3 items of the end
                if (!isLoading && hasMoreData) {
                    // Example: 25 items, 7 visible, first visible at 15 gives 22 >= 22, so the
                    // next page loads. The check on firstVisibleItemPosition skips the -1 returned
                    // when nothing is laid out.
                    if (totalItemCount > 0 && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 3
                        && firstVisibleItemPosition >= 0
                    ) {
                        loadMoreData()
                    }
                }
            }
        })
    }

    private fun loadInitialData() {
        currentPage = 0
        hasMoreData = true
        adapter.removeAllItems()
        loadData()
    }

    private fun loadMoreData() {
        // Checked before the increment, so a blocked request leaves currentPage on the last page
        // that was actually requested.
        if (isLoading || !hasMoreData || !NetworkManager.isConnected()) return
        currentPage++
        loadData()
    }

    private fun loadData() {
        // Offline, no loader runs and neither callback fires, so isLoading is cleared here to let
        // a later scroll try again.
        if (!NetworkManager.isConnected()) {
            isLoading = false
            return
        }

        isLoading = true

        when (listType) {
            Type.CHAT -> loadUsers()
            Type.GROUP -> loadGroups()
            Type.BOT -> loadBots()
        }
    }

    private fun loadGroups() {
        publicGroupLoader.load(
            page = currentPage,
            pageSize = PAGE_SIZE,
            onSuccess = { groups -> handleLoadSuccess(groups) },
            onError = { handleLoadError() }
        )
    }

    private fun loadBots() {
        botLoader.load(
            page = currentPage,
            pageSize = PAGE_SIZE,
            onSuccess = { bots -> handleLoadSuccess(bots) },
            onError = { handleLoadError() }
        )
    }

    private fun loadUsers() {
        userLoader.load(
            page = currentPage,
            pageSize = PAGE_SIZE,
            onSuccess = { users -> handleLoadSuccess(users) },
            onError = { handleLoadError() }
        )
    }

    private fun handleLoadSuccess(items: List<Item>) {
        // The first page replaces whatever the adapter holds instead of appending to it.
        if (currentPage == 0) {
            adapter.removeAllItems()
        }

        if (items.isEmpty()) {
            hasMoreData = false
        } else {
            // Example: 7 items with PAGE_SIZE 10 marks this as the last page, but those 7 are
            // still added below.
            if (items.size < PAGE_SIZE) {
                hasMoreData = false
            }

            // Skeletons from the loader are dropped and placed again by
            // insertSkeletonsForListView, so their positions follow AD_INTERVAL and not the
            // loader.
            val itemsWithoutSkeletons = items.filter { it !is Item.Skeleton }
            val hasSkeletons = items.any { it is Item.Skeleton }

            val finalItems = if (hasSkeletons) {
                insertSkeletonsForListView(itemsWithoutSkeletons)
            } else {
                itemsWithoutSkeletons
            }
            adapter.addAllItems(finalItems)

            if (hasSkeletons) {
                val adUnitId = configService.getListAdUnitId()
                // Runs whenever the loader result held a skeleton, even if the subscription check
                // then inserted none.
                adLoader.replaceSkeletonsWithAds(finalItems, adapter, adUnitId)
            }
        }

        isLoading = false
    }

    // For users without a subscription, inserts an ad placeholder after every AD_INTERVAL discover items
    private fun insertSkeletonsForListView(items: List<Item>): List<Item> {
        val accountRepository = ServiceManager.getInstance().accountRepository
        val purchaseService = ServiceManager.getInstance().purchaseService
        // Either source is enough, and a null subscription value counts as not subscribed.
        val userHasSubscription = accountRepository.hasSubscription() ||
                purchaseService.isSubscribed.value == true

        if (userHasSubscription) {
            return items
        }

        val result = mutableListOf<Item>()
        val existingItems = adapter.items
        // Discover items already shown are counted so the interval carries on across pages.
        // Example: with 5 existing, index 4 of the new page reaches a total of 10 and gets a
        // skeleton after it.
        val existingDiscoverCount = existingItems.count { it is Item.Discover }

        items.forEachIndexed { index, item ->
            result.add(item)
            val totalDiscoverCount = existingDiscoverCount + index + 1
            if (totalDiscoverCount % AD_INTERVAL == 0) {
                result.add(Item.Skeleton)
            }
        }

        return result
    }

    private fun handleLoadError() {
        // Removes the skeletons, then rebuilds the adapter from the rest.
        val currentItems = adapter.items.filter { it !is Item.Skeleton }

        adapter.removeAllItems()
        adapter.addAllItems(currentItems)
        adapter.notifyDataSetChanged()

        // The failed page is requested again on the next scroll.
        if (currentPage > 0) {
            // The first page stays at 0, so currentPage never goes negative.
            currentPage--
        }
        isLoading = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Native ads are released only when the activity is destroyed, not when rows scroll away.
        adapter.destroyAds()
    }

}
