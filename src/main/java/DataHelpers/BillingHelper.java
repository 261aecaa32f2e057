/*
 * Wraps a single Play Billing client for one-time in-app products. The first setContext builds the
 * client and starts its connection. setInitCallback either answers at once with 1 or 0 or waits
 * for the connection result. Product IDs come from string resources goods_0_id up to goods_count
 * minus one. Queried details are cached in mProductDetailsList, either by the private loadProducts
 * or by setProdDetails, and purchaseItem needs that cache to launch the purchase flow. Completed
 * purchases go to purchasesUpdatedListener, which fires the stored completion callback once. Owned
 * products are mirrored in purchasedItems by the private ProcessPurchased for isItemPurchased.
 */
package DataHelpers;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import interfaces.ICommandDoneCallback;
import interfaces.IIDCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tortevan.es.R;

public class BillingHelper{

    private Context           contex;
    private BillingClient     billingClient;
    /**
     * Stays null until details are supplied; purchaseItem returns early while it is null.
     */
    private List<ProductDetails> mProductDetailsList;

    /**
     * isInited means the connection attempt finished, and isConnected means it succeeded;
     * setInitCallback reports the pair as 1 or 0.
     */
    private boolean            isConnected = false;
    private boolean            isInited    = false;

    private IIDCallback              initCallBack             = null;
    /**
     * Holds one pending purchase callback; purchaseItem overwrites it and a successful update
     * clears it after firing.
     */
    private ICommandDoneCallback     purchaseCompleteCallBack = null;

    /**
     * Product IDs owned at the last successful purchases query; empty until that query completes.
     */
    private HashSet<String>          purchasedItems           = new HashSet<>();

    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

            // The callback fires only for an OK result with a purchase list; a cancelled or failed
            // flow leaves it stored until a later success or until purchaseItem replaces it.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                if(purchaseCompleteCallBack != null) {
                    purchaseCompleteCallBack.onCommandDone();
                    purchaseCompleteCallBack = null;
                }

                for (Purchase purchase : purchases) {
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
            } else {
                // Handle any other error codes.
            }
        }
    };

    /**
     * Only one waiting callback is kept. A non-OK setup result leaves isInited false and calls
     * nothing, so a stored callback waits for a disconnect or a later OK result.
     */
    public void setInitCallback(IIDCallback callBack) {
        if(isInited)
            callBack.onDone(isConnected?1:0);
        else
            initCallBack = callBack;
    }

    /**
     * Asks the client for owned in-app purchases and hands the result straight to the listener;
     * the client must already be created by setContext.
     */
    public void ProcessPurchased(PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    private void ProcessPurchased() {

        ProcessPurchased((billingResult1, list) -> {
            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The set is rebuilt only on OK, so a failed query keeps the previous ownership
                // state. One purchase can hold several products, so all its IDs are added.
                purchasedItems.clear();

                for (Purchase purchase : list) {
                    purchasedItems.addAll(purchase.getProducts());
                }
            }
        });
    }

    public boolean isItemPurchased(String productID){
        return purchasedItems.contains(productID);
    }

    private void handlePurchase(final Purchase purchase) {

        ProcessPurchased();
    }


    private BillingHelper(){}

    /**
     * The client is created only on the first call; later calls only replace the stored context.
     */
    public static BillingHelper getInstance(Context context){
        SingletonHolder.instance.setContext( context );
        return SingletonHolder.instance;
    }

    /**
     * Maps an index to a product ID through a resource looked up by name. With goods_count 3,
     * index 2 reads goods_2_id and index 3 or -1 returns null. A missing resource makes
     * getIdentifier yield 0, and getString then throws.
     */
    public String getProductID(int itemID){

        if ( itemID >= contex.getResources().getInteger(R.integer.goods_count) || itemID < 0){
            return null;
        }

        String goods_id_template = "goods_" + itemID + "_id";

        return  contex.getResources().getString(contex.getResources().getIdentifier(goods_id_template, "string", contex.getPackageName()));
    }

    public void loadProducts(ProductDetailsResponseListener listener){

        List<QueryProductDetailsParams.Product> skuList          = new ArrayList<>();

        int prodCount = contex.getResources().getInteger(R.integer.goods_count);


        // Indices that getProductID rejects are skipped, so the query holds one entry per product
        // index in range.
        for(int i=0; i < prodCount; i++){
            String productID = getProductID(i);

            if(productID != null){
                skuList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productID)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
            );
            }
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();

        // The listener receives the details asynchronously; nothing is cached here unless the
        // listener stores them.
        billingClient.queryProductDetailsAsync(params, listener );
    }

    private void loadProducts(){

        ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                // Caches the details and refreshes ownership only on OK; on error the previous
                // cache stays.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mProductDetailsList = list;
                    ProcessPurchased();
                }
            }
        };

        loadProducts(listener);
    }

    public void purchaseItem(Activity activity, String product_id){
        purchaseItem(activity, product_id, null);
    }

    /**
     * Launches the Play purchase dialog for a product from the cached details, storing the
     * callback first so purchasesUpdatedListener can find it. The result of launchBillingFlow is
     * not passed on.
     */
    public void purchaseItem(Activity activity, String product_id, ICommandDoneCallback callback){

        if (mProductDetailsList == null)
            return;

        ProductDetails curProdDetails = null;

        // The loop does not stop at a match, so with duplicate IDs the last entry wins; with none,
        // curProdDetails stays null.
        for ( ProductDetails det: mProductDetailsList ) {
            if (det.getProductId().equals(product_id)){
                curProdDetails = det;
            }
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                        .setProductDetails(curProdDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


        purchaseCompleteCallBack = callback;

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        return;
    }

    /**
     * The client keeps the context given on the first call; this stores the given context as is,
     * not its application context.
     */
    public void setContext(Context context) {
        contex = context;

        if(null == billingClient){
            // Pending purchases are enabled at build time, which the billing client expects before
            // it is used.
            billingClient = BillingClient.newBuilder(contex).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                    isInited      = true;
                    isConnected   = true;

                        if(initCallBack != null)
                            initCallBack.onDone(1);
                }

                }


                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect also counts as finished init, so a waiting caller hears 0; the
                    // client is not reconnected here.
                    isInited = true;
                    isConnected = false;
                    if(initCallBack != null)
                        initCallBack.onDone(0);
                }
            });

        }
    }

    /**
     * Replaces the cache used by purchaseItem, for callers that ran the public loadProducts
     * themselves.
     */
    public void setProdDetails(List<ProductDetails> goods) {
        mProductDetailsList = goods;
    }


    private static class SingletonHolder{
        private static final BillingHelper instance = new BillingHelper();
    }
}
