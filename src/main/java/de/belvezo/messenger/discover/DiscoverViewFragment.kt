package de.belvezo.messenger.discover

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.google.android.gms.ads.MobileAds
import de.belvezo.messenger.R
import de.belvezo.messenger.TabFragment
import de.belvezo.messenger.background.connection.NetworkManager
import de.belvezo.messenger.consent.ConsentManager
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.discover.card.DiscoverCardAdapter
import de.belvezo.messenger.discover.circle.DiscoverCircleAdapter
import de.belvezo.messenger.discover.loader.AdLoader
import de.belvezo.messenger.discover.loader.BotLoader
import de.belvezo.messenger.discover.loader.PublicGroupLoader
import de.belvezo.messenger.discover.loader.UserLoader
import de.belvezo.messenger.discover.receiver.ReloadPublicGroupsReceiver
import de.belvezo.messenger.discover.receiver.ReloadReceiver
import de.belvezo.messenger.discover.receiver.SubscriptionUpdateReceiver
import de.belvezo.messenger.discover.receiver.UMPDialogClosedReceiver
import de.belvezo.messenger.discover.receiver.UpdateChatNameReceiver
import de.belvezo.messenger.discover.receiver.UpdateNicknameReceiver
import de.belvezo.messenger.discover.receiver.UpdateProfilePictureReceiver
import de.belvezo.messenger.discover.receiver.UpdateProfilePubliclyReceiver
import de.belvezo.messenger.menu.DiscoverMenuProvider
import de.belvezo.messenger.profile.UpdateProfileVisibilityCoroutine
import de.belvezo.messenger.service.ServiceManager
import de.belvezo.messenger.service.domain.ProfilePicture
import de.belvezo.messenger.service.domain.Type
import de.belvezo.messenger.util.ActivityManager
import de.belvezo.messenger.util.BroadcastManager
import de.belvezo.messenger.util.JidUtil
import de.belvezo.messenger.util.Settings

class DiscoverViewFragment : TabFragment() {

    private var menuHost: MenuHost? = null

    private val configService = ServiceManager.getInstance().getConfigService()
    private val adLoader = AdLoader()
    private val userLoader = UserLoader()
    private val publicGroupLoader = PublicGroupLoader()
    private val botLoader = BotLoader()

    // Menu provider
    private var discoverMenuProvider = DiscoverMenuProvider(this)

    // UI elements for SwipeRefreshLayout and RecyclerViews
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var usersRecyclerView: RecyclerView
    private lateinit var botsRecyclerView: RecyclerView
    private lateinit var groupsRecyclerView: RecyclerView

    // Information banner
    private lateinit var infoBanner: InfoBannerView
    private lateinit var supportBanner: InfoBannerView
    private lateinit var usersInfoIcon: ImageView

    // UI elements for hint layouts
    private lateinit var usersHintLayout: LinearLayout
    private lateinit var groupsHintLayout: LinearLayout
    private lateinit var botsHintLayout: LinearLayout

    // Adapters for RecyclerViews
    private lateinit var usersAdapter: DiscoverCircleAdapter
    private lateinit var groupsAdapter: DiscoverCardAdapter
    private lateinit var botsAdapter: DiscoverCardAdapter

    // Receivers
    private lateinit var reloadReceiver: ReloadReceiver
    private lateinit var reloadPublicGroupsReceiver: ReloadPublicGroupsReceiver
    private lateinit var updateChatNameReceiver: UpdateChatNameReceiver
    private lateinit var updateNicknameReceiver: UpdateNicknameReceiver
    private lateinit var updateProfilePictureReceiver: UpdateProfilePictureReceiver
    private lateinit var updateProfilePubliclyReceiver: UpdateProfilePubliclyReceiver
    private lateinit var subscriptionUpdateReceiver: SubscriptionUpdateReceiver
    private lateinit var umpDialogClosedReceiver: UMPDialogClosedReceiver

    private lateinit var profileVisibilityResultLauncher: ActivityResultLauncher<Intent>

    override fun getLayout(): Int {
        return R.layout.fragment_discover_view
    }

    override fun getToolbarTitle(): Int {
        return R.string.discover
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            // Initialize and configure the menu provider
            menuHost = requireActivity() as MenuHost
            // This is bound to the view lifecycle and to RESUMED, so the menu appears only while
            // the view is resumed and goes away with the view.
            menuHost?.addMenuProvider(discoverMenuProvider as MenuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED)

            // Initialize SwipeRefreshLayout and its listener
            swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

            // Set the refresh indicator colors
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(swipeRefreshLayout.context, R.color.green_lime)
            )

            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(swipeRefreshLayout.context, R.color.underlayColor)
            )

            // Pull-to-refresh passes true so that reload stops the indicator. Reloads triggered by
            // broadcasts leave it alone.
            swipeRefreshLayout.setOnRefreshListener(OnRefreshListener {
                reload(true)
            })

            // Initialize RecyclerViews
            usersRecyclerView = view.findViewById(R.id.users_recycler_view)
            botsRecyclerView = view.findViewById(R.id.bots_recycler_view)
            groupsRecyclerView = view.findViewById(R.id.groups_recycler_view)

            // Initialize UI elements for "see all" actions
            val seeAllUsersTextView = view.findViewById<TextView>(R.id.see_all_users)
            val seeAllBotsTextView = view.findViewById<TextView>(R.id.see_all_bots)
            val seeAllGroupsTextView = view.findViewById<TextView>(R.id.see_all_groups)

            // Initialize InfoBanner and Support Banner
            infoBanner = view.findViewById<InfoBannerView>(R.id.info_banner)
            supportBanner = view.findViewById<InfoBannerView>(R.id.support_banner)

            // Initialize Users InfoBanner visibility toggle
            usersInfoIcon = view.findViewById<ImageView>(R.id.users_info_icon)

            // The launcher is registered during onCreateView, which comes before the fragment is
            // started. Registration must happen before that point.
            profileVisibilityResultLauncher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    val newProfileVisibility =
                        data?.getBooleanExtra("profileVisibility", false)
                    // The result is only acted on when it differs from the banner's current state,
                    // so an unchanged result starts no persist coroutine. If the result has data
                    // but no extra, it reads as false. If it has no data at all, it is ignored.
                    if (newProfileVisibility != null && newProfileVisibility != infoBanner.isPublic()) {
                        // Update the visibility state
                        infoBanner.setProfileVisibility(newProfileVisibility)

                        // Persist the new profile visibility state
                        CoroutineManager.launch(
                            UpdateProfileVisibilityCoroutine(
                                requireContext(),
                                newProfileVisibility
                            )
                        )
                    }
                }
            }

            // Set click listeners for "see all" actions
            seeAllUsersTextView.setOnClickListener { v: View? ->
                ActivityManager.openDiscoverListActivity(
                    context,
                    Type.CHAT
                )
            }
            seeAllGroupsTextView.setOnClickListener { v: View? ->
                ActivityManager.openDiscoverListActivity(
                    context,
                    Type.GROUP
                )
            }
            seeAllBotsTextView.setOnClickListener { v: View? ->
                ActivityManager.openDiscoverListActivity(
                    context,
                    Type.BOT
                )
            }

            // Setup banners
            setupInfoBanner()
            setupSupportBanner()

            // Initialize hint layouts with their respective text and button IDs
            usersHintLayout =
                initHintView(
                    view,
                    R.id.discover_user_hint,
                    R.string.no_users,
                    R.string.create_group,
                    false
                )
            // Only the group hint shows a button, and that button opens group creation. The user
            // and bot hints keep their button hidden.
            groupsHintLayout =
                initHintView(
                    view,
                    R.id.discover_group_hint,
                    R.string.no_public_groups,
                    R.string.create_group,
                    true
                ) {
                    ActivityManager.openGroupActivity(
                        context, true
                    )
                }
            botsHintLayout =
                initHintView(view, R.id.discover_bot_hint, R.string.no_bots, R.string.create_bot, false)

            // Initialize and set adapters for the RecyclerViews
            context?.let {
                usersAdapter = DiscoverCircleAdapter(it, ArrayList<Item>())
                usersRecyclerView.setAdapter(usersAdapter)

                groupsAdapter = DiscoverCardAdapter(it, ArrayList<Item>())
                groupsRecyclerView.setAdapter(groupsAdapter)

                botsAdapter = DiscoverCardAdapter(it, ArrayList<Item>())
                botsRecyclerView.setAdapter(botsAdapter)
            }

            // Initialize and register receivers
            reloadReceiver = ReloadReceiver(this)
            // Every receiver registered here has a matching unregister in onDestroyView. Adding a
            // receiver means adding both calls.
            BroadcastManager.registerReceiver(
                requireContext(), reloadReceiver,
                IntentFilter("de.belvezo.messenger.background.connection")
            )
            val reloadFilter = IntentFilter()
            reloadFilter.addAction("de.belvezo.messenger.chat.add")
            reloadFilter.addAction("de.belvezo.messenger.chat.leave")
            reloadFilter.addAction("de.belvezo.messenger.chat.publicly.update")
            reloadPublicGroupsReceiver = ReloadPublicGroupsReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), reloadPublicGroupsReceiver, reloadFilter
            )
            updateChatNameReceiver = UpdateChatNameReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), updateChatNameReceiver,
                IntentFilter("de.belvezo.messenger.chat.name.update")
            )
            updateNicknameReceiver = UpdateNicknameReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), updateNicknameReceiver,
                IntentFilter("de.belvezo.messenger.chat.profilenickname")
            )
            updateProfilePictureReceiver = UpdateProfilePictureReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), updateProfilePictureReceiver,
                IntentFilter("de.belvezo.messenger.chat.profilepicture")
            )
            updateProfilePubliclyReceiver = UpdateProfilePubliclyReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), updateProfilePubliclyReceiver,
                IntentFilter("de.belvezo.messenger.chat.profilepublicly")
            )
            subscriptionUpdateReceiver = SubscriptionUpdateReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), subscriptionUpdateReceiver,
                IntentFilter("de.belvezo.messenger.chat.profilesubscription")
            )
            umpDialogClosedReceiver = UMPDialogClosedReceiver(this)
            BroadcastManager.registerReceiver(
                requireContext(), umpDialogClosedReceiver,
                IntentFilter("de.belvezo.messenger.ump.dialog.closed")
            )

            // Initialize the Google Mobile Ads SDK
            CoroutineManager.launch { MobileAds.initialize(requireContext()) {} }
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        // Load users, groups and bots if their respective lists are empty
        if (usersAdapter.items.isEmpty()) {
            loadUsers()
        }

        if (groupsAdapter.items.isEmpty()) {
            loadGroups()
        }

        if (botsAdapter.items.isEmpty()) {
            loadBots()
        }
    }

    /**
     * Receivers are unregistered here while the fragment is still attached, so requireContext is
     * still valid.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        // Remove menu provider
        menuHost?.removeMenuProvider(discoverMenuProvider)

        // Unregister receivers
        BroadcastManager.unregisterReceiver(requireContext(), reloadReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), reloadPublicGroupsReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), updateChatNameReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), updateNicknameReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), updateProfilePictureReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), updateProfilePubliclyReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), subscriptionUpdateReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), umpDialogClosedReceiver)

        // Clear SwipeRefreshLayout listener
        swipeRefreshLayout.setOnRefreshListener(null)

        // Destroy loaded native ads

        // Users, groups and bots
        destroyNativeAds(usersAdapter.getItems())
        destroyNativeAds(groupsAdapter.getItems())
        destroyNativeAds(botsAdapter.getItems())
    }

    /**
     * Destroys native ads.
     *
     * @param items The list of items to check for ads.
     */
    private fun destroyNativeAds(items: List<Item>) {
        for (item in items) {
            if (item is Item.Ad) {
                if (item.nativeAd != null) {
                    item.nativeAd?.destroy()
                }
                // The reference is cleared after destroy, so a later pass over the same items does
                // not touch an ad that has already been released.
                item.nativeAd = null
            }
        }
    }

    /**
     * Finds a hint layout and sets its text and optional button. It throws if the view is null or
     * the id is not found. A missing button is skipped. With no action, a click does nothing, and
     * a hidden button still gets the listener.
     */
    private fun initHintView(
        view: View?,
        id: Int,
        hintResId: Int,
        buttonResId: Int?,
        showButton: Boolean,
        action: (() -> Unit)? = null
    ): LinearLayout {
        // Find the hint layout by its ID
        val hintLayout = view?.findViewById<LinearLayout>(id)

        // Set the hint text
        (hintLayout?.findViewById<TextView>(R.id.hint))?.text = getString(hintResId)

        // Configure the button
        val button = hintLayout?.findViewById<Button>(R.id.button)
        button?.let {
            buttonResId?.let { resId ->
                it.text = getString(resId)
            }
            it.visibility = if (showButton) View.VISIBLE else View.GONE
            it.setOnClickListener {
                action?.invoke()
            }
        }
        // Callers assign the result to lateinit fields, so a missing layout fails here instead of
        // later.
        return hintLayout!!
    }

    /**
     * The backing list is cleared directly. If there is no network, loadUsers does nothing and the
     * list stays empty until a later load, such as the next onResume.
     */
    fun reloadUsers() {
        // Clears the current items in the adapter and reloads the users
        usersAdapter.getItems().clear()
        usersAdapter.notifyDataSetChanged()
        loadUsers()
    }

    fun loadUsers() {
        // Check if the network is available before loading users
        if (NetworkManager.isConnected()) {
            // Load users and update the hint layout and adapter
            userLoader.load(0, PAGE_SIZE,
                { items ->
                    handleLoadSuccess(
                        items, // List of user items to display
                        usersHintLayout, // Hint view to show if there are no users
                        usersRecyclerView, // RecyclerView to display the user list
                        usersAdapter // Adapter to update user list
                    )
                }, { })
        }
    }

    fun loadBots() {
        // Check if the network is available before loading bots
        if (NetworkManager.isConnected()) {
            // Load bots and update the hint layout and adapter
            botLoader.load(0, PAGE_SIZE,
                { items ->
                    handleLoadSuccess(
                        items, // List of bot items to display
                        botsHintLayout, // Hint view to show if there are no bots
                        botsRecyclerView, // RecyclerView to display the bot list
                        botsAdapter // Adapter to update bot list
                    )
                }, { })
        }
    }

    fun loadGroups() {
        // Check if the network is available before loading groups
        if (NetworkManager.isConnected()) {
            // Load publicly available groups and update the hint layout and adapter
            publicGroupLoader.load(0, PAGE_SIZE,
                { items ->
                    handleLoadSuccess(
                        items, // List of group items to display
                        groupsHintLayout, // Hint view to show if there are no groups
                        groupsRecyclerView, // RecyclerView to display the group list
                        groupsAdapter // Adapter to update group list
                    )
                }, { })
        }
    }

    /**
     * Handles the loading of items, updating the UI and adding ads if needed.
     *
     * @param items          The items to load.
     * @param hintLayout     The layout to show if there are no items.
     * @param recyclerView   The RecyclerView to display the items.
     * @param adapter        The adapter for the RecyclerView.
     */
    private fun handleLoadSuccess(
        items: List<Item>,
        hintLayout: LinearLayout,
        recyclerView: RecyclerView,
        adapter: RecyclerView.Adapter<*>
    ) {
        // An empty result shows the hint and hides the list, but it leaves the adapter's old items
        // in place. A section that was filled before keeps its stale items hidden, so onResume
        // will not fetch it again.
        if (items.isEmpty()) {
            // Show the hint layout and hide the RecyclerView if the items list is empty
            hintLayout.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            // Update the UI to show the RecyclerView with the loaded items
            hintLayout.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE

            val accountRepository = ServiceManager.getInstance().getAccountRepository()
            val purchaseService = ServiceManager.getInstance().getPurchaseService()
            // Either source is enough to count as subscribed. A null live value from the purchase
            // service counts as not subscribed.
            val isSubscribed = accountRepository.hasSubscription() ||
                purchaseService.isSubscribed.value == true

            // Ads are only inserted into card adapters (groups and bots). The users section uses a
            // circle adapter and never gets ads, even for users without a subscription.
            if (adapter is DiscoverCardAdapter) {
                // Clear existing items and add the new ones
                adapter.removeAllItems()
                adapter.addAllItems(items)

                if (!isSubscribed) {
                    // Check user consent before loading ads for non-subscribed users
                    checkConsentAndLoadAds(items, adapter, configService.getOverviewAdUnitId())
                }
            } else if (adapter is DiscoverCircleAdapter) {
                // Clear existing items and add the new ones
                adapter.removeAllItems()
                adapter.addAllItems(items)
            }
        }
    }

    /**
     * The three loads run independently. The refresh indicator is stopped right after they start,
     * not when they finish, and each section updates whenever its own callback arrives.
     */
    fun reload(pullToRefresh: Boolean = false) {
        // Reload all discover sections (users, groups, bots)
        loadUsers()
        loadGroups()
        loadBots()

        if (pullToRefresh) {
            // Stop the refresh animation after a pull-to-refresh action
            swipeRefreshLayout.setRefreshing(false)
        }
    }

    /**
     * Only the groups section is searched. The chat id is derived from the jid the same way as the
     * item ids.
     */
    fun updateChatName(jid: String, chatName: String) {
        // Iterate through the items in the adapter to find the matching group
        val guid = JidUtil.createName(jid)
        val group = groupsAdapter.getItems()
            .filterIsInstance<Item.Discover>()
            .findLast { it.id == guid }

        // If the group was found, update its name
        group?.let {
            it.name = chatName
            // The position is looked up after the change so that only this row is rebound.
            val position = groupsAdapter.getItemPosition(it)
            groupsAdapter.notifyItemChanged(position)
        }
    }

    // Updates the nickname of a user in the adapter if it matches the given JID
    fun updateNickname(jid: String, nickname: String) {
        // Generate the user ID from the JID
        val userId = JidUtil.createName(jid)

        // Find the last Item.Discover instance with a matching ID
        val user = usersAdapter.getItems()
            .filterIsInstance<Item.Discover>()
            .findLast { it.id == userId }

        // If a matching user is found, update its nickname
        user?.let {
            it.name = nickname
            // Notify the adapter about the change
            val position = usersAdapter.getItemPosition(it)
            usersAdapter.notifyItemChanged(position)
        }
    }

    // Updates the profile picture of a user in the adapter if it matches the given JID
    fun updateProfilePicture(jid: String, profilePicture: ProfilePicture?) {
        // Generate the user ID from the JID
        val userId = JidUtil.createName(jid)

        // Find the last Item.Discover instance with a matching ID
        val user = usersAdapter.getItems()
            .filterIsInstance<Item.Discover>()
            .findLast { it.id == userId }

        // If a matching user is found, update its profile picture
        user?.let {
            it.profilePicture = profilePicture
            // Notify the adapter about the change
            val position = usersAdapter.getItemPosition(it)
            usersAdapter.notifyItemChanged(position)
        }
    }

    /**
     * Returns the adapter's own list, not a snapshot, so changes made by the caller show up in the
     * groups section.
     */
    fun getGroupItems(): List<Item> {
        return groupsAdapter.getItems()
    }

    fun updateInfoBanner(isPublic: Boolean) {
        // Directly set the visibility state based on profile publicity
        infoBanner.setProfileVisibility(isPublic)
    }

    /**
     * The initial state comes from the stored account. Later changes arrive through
     * updateInfoBanner or the profile visibility result.
     */
    private fun setupInfoBanner() {
        // Fetch and set the initial visibility state from account data
        val accountRepository = ServiceManager.getInstance().getAccountRepository()
        val isPublic = accountRepository.getAccount().publicly
        infoBanner.setProfileVisibility(isPublic)

        // Toggle visibility of the info banner when the user clicks the info icon
        usersInfoIcon.setOnClickListener { v: View? -> infoBanner.toggle() }

        // Open the profile visibility screen when the action link is clicked
        infoBanner.setOnActionClickListener {
            // The result of the visibility screen comes back through
            // profileVisibilityResultLauncher, which was registered earlier in onCreateView.
            ActivityManager.openProfileVisibilityActivity(
                context, profileVisibilityResultLauncher
            )
        }

        // Hide the info banner when the close button is clicked
        infoBanner.setOnCloseClickListener { infoBanner.hide() }
    }

    /**
     * The banner is configured and wired before its visibility is set. It is hidden for subscribed
     * accounts and shown otherwise, using the same check as handleLoadSuccess.
     */
    private fun setupSupportBanner() {
        // Fetch the subscription status
        val accountRepository = ServiceManager.getInstance().getAccountRepository()
        val purchaseService = ServiceManager.getInstance().getPurchaseService()

        supportBanner.setSupportBanner()

        // Open the support screen when the action link is clicked
        supportBanner.setOnActionClickListener { ActivityManager.openSupportActivity(context) }

        // Hide the support banner when the close button is clicked
        supportBanner.setOnCloseClickListener { supportBanner.hide() }

        // Show or hide the support banner based on subscription status
        updateSupportBannerVisibility(
            accountRepository.hasSubscription() || purchaseService.isSubscribed.value == true
        )
    }

    /**
     * Receivers call this when the subscription state changes, so the banner can follow it without
     * rebuilding the view.
     */
    fun updateSupportBannerVisibility(hasSubscription: Boolean) {
        if (hasSubscription) {
            supportBanner.hide()
        } else {
            supportBanner.show()
        }
    }

    private fun checkConsentAndLoadAds(items: List<Item>, adapter: DiscoverCardAdapter, adUnitId: String) {
        if (!isAdded) return
        val activity = requireActivity()
        // Activity and context are taken before the asynchronous consent callback, so the callback
        // does not call requireActivity or requireContext itself.
        val context = requireContext()
        // If the consent form is needed, the consent screen opens and no ads are loaded on this
        // pass. Ads load here only when no form is required, consent is not required, or the
        // dialog was already shown.
        ConsentManager.requestConsentInfoUpdated(activity) { formRequired: Boolean ->
            // If the UMP consent form is required and hasn't been shown yet, open the consent activity
            if (formRequired && ConsentManager.isRequired(context) && !Settings.hasUMPDialogShown(context)) {
                ActivityManager.openConsentActivity(context)
            } else {
                // Proceed with loading ads if no form is required
                adLoader.replaceSkeletonsWithAds(items, adapter, adUnitId)
            }
        }
    }

    companion object {
        /**
         * This is the page size for the first request of every section. For example, 10 means each
         * section asks for items 0 to 9.
         */
        private const val PAGE_SIZE = 10

        /**
         * Static factory for callers that create the tab fragment. It takes no arguments.
         */
        @JvmStatic
        fun create(): DiscoverViewFragment {
            return DiscoverViewFragment()
        }
    }
}
