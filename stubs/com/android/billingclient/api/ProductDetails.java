// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails: made only for product ids a
// test has set (BillingClient.setTestProducts); the title is the product id, description and price are empty.
package com.android.billingclient.api;

public final class ProductDetails {

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails("") : null;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }
}
