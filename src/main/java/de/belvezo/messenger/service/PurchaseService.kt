package de.belvezo.messenger.service

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import de.belvezo.messenger.R
import de.belvezo.messenger.coroutine.CoroutineManager
import de.belvezo.messenger.manager.ChatManager
import de.belvezo.messenger.service.repository.AccountRepository
import de.belvezo.messenger.util.Foreground

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Service for managing Google Play subscriptions and purchases.
 *
 * This service provides:
 * - Google Play Billing client initialization and lifecycle management
 * - Product querying and price information
 * - Purchase flow initiation
 * - Purchase state synchronization with local account data
 * - LiveData for reactive UI updates
 * - Exponential backoff retry for failed connections
 *
 * ## Lifecycle
 *
 * The service starts disconnected and connects when:
 * - First accessed (via init block)
 * - Appears in foreground (via Foreground.Listener)
 *
 * ## Usage
 *
 * ```kotlin
 * // Check subscription status
 * purchaseService.isSubscribed.observe(viewLifecycleOwner) { subscribed ->
 *     updateUI(subscribed)
 * }
 *
 * // Purchase subscription
 * purchaseService.purchase(activity) { success ->
 *     if (success) {
 *         Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show()
 *     }
 * }
 * ```
 *
 * @param context Context used for billing and resources
 */
class PurchaseService(private val context: Context) :
    PurchasesUpdatedListener,
    BillingClientStateListener,
    Foreground.Listener {

    private val configService: ConfigService = ServiceManager.getInstance().configService
    private val accountRepository: AccountRepository = ServiceManager.getInstance().accountRepository
    private val subscriptionProductId: String = configService.subscriptionProductId

    private var billingClient: BillingClient? = null
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Retry configuration with exponential backoff
    private val maxRetryAttempts = 5
    private val initialRetryDelayMs = 5_000L
    private var retryAttempts = 0

    // LiveData for reactive UI updates
    val product = MutableLiveData<ProductDetails?>()
    val priceText = MutableLiveData<String>()
    val isSubscribed = MutableLiveData<Boolean>()
    val isBillingAvailable = MutableLiveData<Boolean>()

    // Callback for purchase result notifications
    private val purchaseUpdateListeners = ConcurrentLinkedQueue<((Boolean) -> Unit)>()

    /**
     * Connection state for the billing client.
     */
    private enum class BillingState {
        /** Not connected, ready to connect */
        IDLE,
        /** Connection attempt in progress */
        CONNECTING,
        /** Successfully connected to billing service */
        CONNECTED,
        /** Billing is unavailable (not supported or retries exhausted) */
        UNAVAILABLE
    }

    @Volatile
    private var billingState = BillingState.IDLE

    init {
        // Initialize state
        isBillingAvailable.value = true
        isSubscribed.value = accountRepository.hasSubscription()

        // Initialize billing client and start connecting
        initializeBillingClient()
        checkAndSyncSubscriptionStatus()

        // Register for foreground events to manage connection lifecycle
        try {
            val app = getApplication()
            if (app != null) {
                Foreground.get(app).addListener(this)
            }
        } catch (e: Exception) {
            Timber.w(e, "Failed to register Foreground listener")
        }
    }

    /**
     * Converts context to Application.
     */
    private fun getApplication(): Application? {
        return context.applicationContext as? Application
    }

    /**
     * Initializes the BillingClient once and starts connecting.
     */
    private fun initializeBillingClient() {
        if (billingClient != null) return

        val builder = BillingClient.newBuilder(context)

        billingClient = builder.setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .build()

        // Start connection in background
        startConnection()
    }

    /**
     * Establishes connection to the billing client with concurrency protection.
     * Only one connection attempt can be in progress at a time.
     */
    private fun startConnection() {
        val client = billingClient ?: return

        // Ensure only one connection attempt at a time using synchronized
        val shouldConnect = synchronized(this) {
            when (billingState) {
                BillingState.CONNECTING,
                BillingState.CONNECTED,
                BillingState.UNAVAILABLE -> false
                else -> {
                    billingState = BillingState.CONNECTING
                    true
                }
            }
        }

        if (shouldConnect) {
            try {
                client.startConnection(this)
            } catch (e: Exception) {
                Timber.e(e, "Error starting billing connection")
                billingState = BillingState.IDLE
                scheduleRetry()
            }
        }
    }

    // ============ BillingClientStateListener ============

    override fun onBillingSetupFinished(result: BillingResult) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                billingState = BillingState.CONNECTED
                retryAttempts = 0
                isBillingAvailable.postValue(true)

                queryExistingPurchases()
                prefetchProduct()
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                billingState = BillingState.UNAVAILABLE
                isBillingAvailable.postValue(false)
            }

            else -> {
                billingState = BillingState.IDLE
                scheduleRetry()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Only retry if we're not already unavailable
        if (billingState != BillingState.UNAVAILABLE) {
            billingState = BillingState.IDLE
            startConnection()
        }
    }

    /**
     * Schedules a retry with exponential backoff when connection fails.
     * Retry delays: 5s, 10s, 20s, 40s, 80s
     */
    private fun scheduleRetry() {
        if (retryAttempts >= maxRetryAttempts) {
            billingState = BillingState.UNAVAILABLE
            isBillingAvailable.postValue(false)
            return
        }

        // Calculate exponential backoff delay
        val delayMs = initialRetryDelayMs * (1L shl retryAttempts)
        retryAttempts++

        scope.launch {
            delay(delayMs)
            if (billingState == BillingState.IDLE || billingState == BillingState.CONNECTING) {
                startConnection()
            }
        }
    }

    // ============ PurchasesUpdatedListener ============

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    purchases.forEach { purchase ->
                        handlePurchase(purchase)
                    }
                } else {
                    notifyPurchaseUpdate(false)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                notifyPurchaseUpdate(false)
            }
            else -> {
                notifyPurchaseUpdate(false)
            }
        }
    }

    /**
     * Processes a purchase transaction from Google Play.
     */
    private fun handlePurchase(purchase: Purchase) {
        if (purchase.products.contains(subscriptionProductId)) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    if (!purchase.isAcknowledged) {
                        acknowledgePurchase(purchase)
                    }
                    isSubscribed.postValue(true)
                    // Update local account subscription status
                    CoroutineManager.launchSuspend {
                        updateSubscriptionStatus(context, true)
                    }
                    notifyPurchaseUpdate(true)
                }
                Purchase.PurchaseState.PENDING -> {
                    notifyPurchaseUpdate(false)
                }
            }
        }
    }

    /**
     * Acknowledges a purchase to confirm receipt.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient?.acknowledgePurchase(acknowledgeParams) { }
    }

    // ============ Product Management ============

    /**
     * Fetches product details from Google Play and updates LiveData.
     * Should be called after billing connection is established.
     */
    fun prefetchProduct() {
        if (billingState != BillingState.CONNECTED) return

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(subscriptionProductId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient?.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsResult.productDetailsList.isNotEmpty()
            ) {
                val productDetails = productDetailsResult.productDetailsList.first()
                product.postValue(productDetails)
                val priceFormatted = formatPriceText(productDetails)
                priceText.postValue(priceFormatted)
            }
        }
    }

    /**
     * Initiates the purchase flow for the subscription.
     *
     * @param activity Activity context needed for billing flow UI
     * @param completion Optional callback with purchase result
     */
    fun purchase(activity: Activity, completion: ((Boolean) -> Unit)? = null) {
        if (billingState != BillingState.CONNECTED) {
            completion?.invoke(false)
            return
        }

        val productDetails = product.value ?: run {
            completion?.invoke(false)
            return
        }

        val offerDetails = productDetails.subscriptionOfferDetails?.firstOrNull() ?: run {
            completion?.invoke(false)
            return
        }

        if (completion != null) {
            purchaseUpdateListeners.add(completion)
        }

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerDetails.offerToken)
            .build()

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .build()

        val result = billingClient?.launchBillingFlow(activity, billingFlowParams)
        if (result?.responseCode != BillingClient.BillingResponseCode.OK) {
            notifyPurchaseUpdate(false)
        }
    }

    /**
     * Notifies all pending purchase completion callbacks.
     */
    private fun notifyPurchaseUpdate(success: Boolean) {
        while (purchaseUpdateListeners.isNotEmpty()) {
            purchaseUpdateListeners.poll()?.invoke(success)
        }
    }

    // ============ Subscription Status ============

    /**
     * Queries existing purchases and updates local state.
     * Called after billing setup and when app returns to foreground.
     */
    private fun queryExistingPurchases() {
        if (billingState != BillingState.CONNECTED) return

        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        billingClient?.queryPurchasesAsync(queryParams) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.forEach { handlePurchase(it) }
            }
        }
    }

    /**
     * Synchronizes subscription status between Google Play and local account.
     */
    fun checkAndSyncSubscriptionStatus() {
        scope.launch {
            checkAndSyncSubscriptionStatusSuspend()
        }
    }

    /**
     * Suspend version for coroutine-based callers.
     */
    suspend fun checkAndSyncSubscriptionStatusSuspend() {
        val currentLocalSub = accountRepository.hasSubscription()
        val currentPlayStoreSub = fetchStoreSubscriptionStatus()

        if (currentLocalSub != currentPlayStoreSub) {
            updateSubscriptionStatus(context, currentPlayStoreSub)
        }
        isSubscribed.postValue(currentPlayStoreSub)
    }

    /**
     * Queries Google Play for active subscription status.
     * Uses suspendCoroutine for clean async handling.
     */
    private suspend fun fetchStoreSubscriptionStatus(): Boolean {
        if (billingState != BillingState.CONNECTED) return false

        val client = billingClient ?: return false

        return suspendCoroutine { continuation ->
            val queryParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            client.queryPurchasesAsync(queryParams, object : PurchasesResponseListener {
                override fun onQueryPurchasesResponse(result: BillingResult, purchases: MutableList<Purchase>) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        val hasActiveSub = purchases.any { purchase ->
                            purchase.products.contains(subscriptionProductId) &&
                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                        }
                        continuation.resume(hasActiveSub)
                    } else {
                        continuation.resume(false)
                    }
                }
            })
        }
    }

    /**
     * Updates the local account subscription status.
     */
    private suspend fun updateSubscriptionStatus(context: Context, subscription: Boolean) {
        withContext(Dispatchers.IO) {
            ChatManager.setSubscription(context, subscription) { }
        }
    }

    // ============ Price Formatting ============

    /**
     * Formats product pricing information into a human-readable string.
     */
    private fun formatPriceText(productDetails: ProductDetails): String {
        val pricingPhase = productDetails.subscriptionOfferDetails
            ?.firstOrNull()
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull() ?: return ""

        val price = pricingPhase.priceAmountMicros / 1_000_000.0
        val currencyCode = pricingPhase.priceCurrencyCode

        val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
        formatter.currency = Currency.getInstance(currencyCode)
        val formattedString = formatter.format(price)

        val billingPeriod = pricingPhase.billingPeriod
        val periodString = when {
            billingPeriod.startsWith("P1Y") -> context.getString(R.string.subscription_year)
            billingPeriod.startsWith("P1M") -> context.getString(R.string.subscription_month)
            billingPeriod.startsWith("P1W") -> context.getString(R.string.subscription_week)
            billingPeriod.startsWith("P1D") -> context.getString(R.string.subscription_day)
            else -> ""
        }

        return if (periodString.isNotEmpty()) "$formattedString / $periodString" else formattedString
    }

    // ============ Foreground Listener ============

    /**
     * Called when app returns to foreground (user resumes the app).
     * Triggers billing reconnection and subscription sync.
     */
    override fun onBecameForeground() {
        when (billingState) {
            BillingState.CONNECTED -> {
                // Already connected, just sync
                queryExistingPurchases()
                checkAndSyncSubscriptionStatus()
            }
            BillingState.CONNECTING -> {
                startConnection()
            }
            BillingState.IDLE -> {
                startConnection()
            }
            BillingState.UNAVAILABLE -> {
                billingState = BillingState.IDLE  // Reset state for fresh retry
                isBillingAvailable.postValue(true)
                startConnection()
            }
        }
    }

    /**
     * Called when app goes to background (user leaves the app).
     * The billing connection is kept alive.
     */
    override fun onBecameBackground() {
        // Intentionally do NOT disconnect
    }
}
