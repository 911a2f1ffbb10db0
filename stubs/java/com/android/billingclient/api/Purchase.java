// Stand-in for Play Billing's Purchase: one owned product.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productId;
    final String productType;

    /**
     * Play Billing builds a Purchase from JSON and signature.
     */
    Purchase(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
