/*
 * Base activity that ties Play Billing state to the app's goods list and the server's purchase
 * records. Unless GoodsHelper is isolated, onCreate registers with BillingHelper for its init
 * result and asks the server for purchases when signed in. onDone then either marks billing
 * unavailable or loads product details, which are stored by product id and followed by a query of
 * the user's store purchases. That query records owned products and sends the server a
 * RequestAddPurchase for each good bought in the store but not yet on the server. It ends with
 * updateOwned. Subclasses supply updateOwned and setBillingSupported, and any server reply of type
 * 25 restarts refreshPurchases.
 */
package layouts;

import DataHelpers.BillingHelper;
import DataHelpers.GoodsHelper;

import Requests.RequestAddPurchase;
import Requests.RequestGetPurchased;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import core.Core;

import data.ErrorResponse;
import data.PhotonArray;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IIDCallback;
import interfaces.IRequestCallback;

import java.util.HashMap;
import java.util.List;

import tortevan.es.R;

public abstract class BillingV3Activity extends Activity implements IRequestCallback, IIDCallback, ICommandDoneCallback{
	private static final String TAG = "photoframes-hd-Billing-Activity";
	private List<ProductDetails> mProductDetailsList;
	private int goodsCount;
	private boolean isBillingSupported = false;	
	private boolean serverPurchasesLoaded = false;
	/**
	 * Returns false until onDone has reported billing support; true only means the purchase was
	 * handed to BillingHelper with this activity as callback.
	 */
	public boolean purchareItem( String sku )
	{
		if (!isBillingSupported)
			return false;
		BillingHelper.getInstance(this).purchaseItem(
				this, sku, this);

		return true;
	}
	@Override
	protected	 void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	protected abstract void setBillingSupported( boolean supported );
	
	/**
	 * Ignores any result other than OK, so a failed product query leaves goods info and owned
	 * state unchanged.
	 */
	ProductDetailsResponseListener prodListListner = new ProductDetailsResponseListener() {
		@Override
		public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				return;
			}
			BillingHelper.getInstance(BillingV3Activity.this).setProdDetails(list);
			mProductDetailsList = list;
			HashMap<String, ProductDetails> mprods = new HashMap<String, ProductDetails>();
			for (int i = 0; i < list.size(); i++) {
				mprods.put(list.get(i).getProductId(), list.get(i));
			}
			// Goods info is stored before the purchase query is started.
			GoodsHelper.getInstance( BillingV3Activity.this ).setGoodsInfo(mprods);
			BillingHelper.getInstance(BillingV3Activity.this).ProcessPurchased( purchasedItemsListner );
		}
	};

	PurchasesResponseListener purchasedItemsListner = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
			
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				return;
			}
			HashMap<String, String> owned = new HashMap<String, String>();

			for (int i = 0; i < list.size(); i++) {
				// Only the first product of each purchase is kept, mapped to that purchase's order
				// id.
				owned.put(list.get(i).getProducts().get(0), list.get(i).getOrderId());
			}
			GoodsHelper.getInstance( BillingV3Activity.this ).setOwned( owned );
			// Server sync needs a signed-in user; otherwise only local ownership is updated.
			if( Core.getInstance().isSigned() ){
				for( GoodsInfo gi : GoodsHelper.getInstance( BillingV3Activity.this ).getGoodsArray()){
					if( GoodsHelper.getInstance( BillingV3Activity.this ).isPurchasedGood( gi.goodsID ) 
							&& !GoodsHelper.getInstance( BillingV3Activity.this ).isGoodOnServer( gi.goodsID )){
						RequestAddPurchase req = new RequestAddPurchase();
						req.addOnFailCallback( BillingV3Activity.this );
						req.addOnOkCallback( BillingV3Activity.this );
						// owned is keyed by product id, so this lookup expects goodsKey to equal
						// the store product id.
						req.Request( gi.myPhotoframesID,  owned.get( gi.goodsKey ) );
					}
				}
			}
			updateOwned();
		}
	};
	
	
	protected abstract boolean updateOwned();
	public void onCommandDone(){
		// Re-runs the store purchase query, so owned goods are recorded and synced again.
		BillingHelper.getInstance(BillingV3Activity.this).ProcessPurchased( purchasedItemsListner );
	}
	
	@Override
	public void onDone(int status) {
		// Status 0 means billing is unavailable: goods are marked that way and updateOwned runs
		// without product data.
		if( status == 0 ){
			Toast.makeText(this, getResources().getString(R.string.error_billing_not_supported), Toast.LENGTH_SHORT ).show();
			GoodsHelper.getInstance(this).setNoBilling();
			updateOwned();
		}
		else{
			isBillingSupported = true;
			BillingHelper.getInstance(BillingV3Activity.this).loadProducts( prodListListner );
		}
	}
	@Override
	public void onRequestOk(BaseRequestData data) {
		switch( data.requestType ){
		case 26:{
				serverPurchasesLoaded = true;
				// A type 26 reply must be a PhotonArray; its array becomes the server-owned set.
				PhotonArray gets = (PhotonArray)data;

				GoodsHelper.getInstance( this ).setOwnedByServr( gets.array );

				updateOwned();
			}
			break;
		case 25:{
				// A type 25 reply triggers a fresh fetch of the server's purchase list.
				refreshPurchases();
			}
			break;
		}
	}
	@Override
	public void onNewItems(BaseRequestData data) {
	}
	
	@Override
	public void onRequestFail(ErrorResponse error) {
	}
	
	public void refreshPurchases(){
		// When signed out, server-side info is cleared and updateOwned runs straight away.
		if (Core.getInstance().isSigned()) {

			RequestGetPurchased req = new RequestGetPurchased();
			req.addOnFailCallback(BillingV3Activity.this);
			req.addOnOkCallback(BillingV3Activity.this);

			req.Request(BillingV3Activity.this);
		} else{
			GoodsHelper.getInstance( this ).clearServerInfo();
			updateOwned();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In isolated mode, no billing setup or server fetch happens.
		if( GoodsHelper.getInstance( this ).isIsolated() )
			return;

		goodsCount = getResources().getInteger(R.integer.goods_count);
		getResources().getString(R.string.license_key);

		BillingHelper.getInstance(BillingV3Activity.this).setInitCallback(BillingV3Activity.this);

		refreshPurchases();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if( GoodsHelper.getInstance( this ).isIsolated() )
			return;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if( GoodsHelper.getInstance( this ).isIsolated() )
			return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if( GoodsHelper.getInstance( this ).isIsolated() )
			return;
	}
}
