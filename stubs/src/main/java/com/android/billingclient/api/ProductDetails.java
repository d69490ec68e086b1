/*
 * Stand-in for Play Billing's ProductDetails (see BillingClient): a subscription with one offer
 * of one pricing phase, 1.99 EUR a month.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Offer details are fixed and ignore productId, whereas Play Billing returns the offers set up for
 * each product.
 */
public class ProductDetails {

    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return List.of(new SubscriptionOfferDetails());
    }

    public static class SubscriptionOfferDetails {

        public String getOfferToken() {
            return "offer-token";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public static class PricingPhases {

        public List<PricingPhase> getPricingPhaseList() {
            return List.of(new PricingPhase());
        }
    }

    public static class PricingPhase {

        public long getPriceAmountMicros() {
            return 1_990_000L;
        }

        public String getPriceCurrencyCode() {
            return "EUR";
        }

        public String getBillingPeriod() {
            return "P1M";
        }
    }
}
