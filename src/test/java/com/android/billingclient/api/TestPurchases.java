package com.android.billingclient.api;

/** Test side only: makes the billing stand-in answer as if the user owned a plan. */
public class TestPurchases {
    public static void own(String productId, String productType) {
        BillingClient.owned.add(new Purchase(productId, productType));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
