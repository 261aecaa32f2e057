// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: exists only when a test added it
// (BillingClient.addTestPurchase).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final List<String> products;
    private final String orderId;

    Purchase(String productId, String orderId) {
        products = Collections.singletonList(productId);
        this.orderId = orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOrderId() {
        return orderId;
    }
}
