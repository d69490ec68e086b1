/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing, which cannot reach
 * a Play Store here). It connects at once, offers each asked-for subscription at 1.99 EUR a month,
 * reports no purchases, and answers a purchase flow with USER_CANCELED: the user stays unpaid.
 * Only a test's own call to setPurchaseResponseForTests(OK) lets a purchase go through.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static int purchaseResponse = BillingResponseCode.USER_CANCELED;
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the response that later purchase flows give, dropping earlier purchases. OK
     * records a purchase of the product, which queryPurchasesAsync then reports.
     */
    public static void setPurchaseResponseForTests(int responseCode) {
        purchaseResponse = responseCode;
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> productDetails = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            productDetails.add(new ProductDetails(product.productId));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(productDetails));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(purchaseResponse);
        if (purchaseResponse == BillingResponseCode.OK) {
            purchases.add(new Purchase(params.productDetailsParamsList.get(0).productDetails.productId));
            listener.onPurchasesUpdated(result, new ArrayList<>(purchases));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface ProductType {
        String SUBS = "subs";
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
