// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient: a plain client that connects,
// answers "no products, nothing bought" and cancels every purchase flow, unless a test's own call to the static
// test hooks below gives products or purchases. Callbacks are delivered on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    /**
     * Only these two codes exist in this stub; the Play Billing class defines many more, including
     * error codes and one for items already owned.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {}
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {}
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing in the stub; in Play Billing it turns on support for pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private static final Set<String> testProducts = new LinkedHashSet<>();
    private static final Map<String, Purchase> testPurchases = new LinkedHashMap<>();

    /** Test hook: these product ids get ProductDetails from queryProductDetailsAsync. */
    public static synchronized void setTestProducts(List<String> productIds) {
        testProducts.clear();
        testProducts.addAll(productIds);
    }

    /** Test hook: the product counts as bought: listed by queryPurchasesAsync, and its billing flow ends OK. */
    public static synchronized void addTestPurchase(String productId) {
        testPurchases.put(productId, new Purchase(productId, "GPA.test." + (testPurchases.size() + 1)));
    }

    /** Test hook: forget all test products and purchases. */
    public static synchronized void resetTest() {
        testProducts.clear();
        testPurchases.clear();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is kept but never used here, whereas Play Billing binds to the Play Store
     * service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected, whereas Play Billing
     * connects to the Play Store and can fail or lose the connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                if (testProducts.contains(p.productId))
                    found.add(new ProductDetails(p.productId, p.productType));
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = ProductType.INAPP.equals(params.productType)
                    ? new ArrayList<>(testPurchases.values()) : new ArrayList<>();
        }
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The flow "launches" (OK); its outcome reaches the PurchasesUpdatedListener: cancelled unless a test bought it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = null;
        synchronized (BillingClient.class) {
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                if (p.productDetails != null && testPurchases.containsKey(p.productDetails.getProductId()))
                    bought = testPurchases.get(p.productDetails.getProductId());
            }
        }
        final Purchase purchase = bought;
        post(() -> {
            if (purchase != null) {
                List<Purchase> list = new ArrayList<>();
                list.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), list);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }
}
