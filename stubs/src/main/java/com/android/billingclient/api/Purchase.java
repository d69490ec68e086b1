/*
 * Stand-in for Play Billing's Purchase (see BillingClient): a purchased subscription, made only
 * when a test lets a purchase flow succeed.
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {

    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    Purchase(String productId) {
        this.productId = productId;
    }

    public List<String> getProducts() {
        return List.of(productId);
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
