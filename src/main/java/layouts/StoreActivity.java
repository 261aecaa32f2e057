/*
 * Shows the store: goods to buy, taken from GoodsHelper, alongside other apps to open on the
 * market, taken from PackageInfoHolder. onCreate shows a progress bar and calls updateOwned, which
 * rebuilds the GoodsAdapter with three tap callbacks (buy, refresh purchases, open an app link)
 * and then hides the bar. Goods with myPhotoframesID of 20000 or more need a signed session before
 * they are bought. Billing results from the base class redraw the list, and a return from the
 * market with code 628 reloads the app list.
 */
package layouts;

import Adapters.GoodsAdapter;

import DataHelpers.GoodsHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;
import interfaces.ITouchCallBack;

import tortevan.es.R;

import tools.GAnalyticsHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;

public class StoreActivity extends BillingV3Activity implements IRequestCallback {
	private static final String TAG = "photoframes-hd-StoreActivity";
	
	/**
	 * Replaced on every updateOwned call; null before the first one, which is why the callbacks
	 * check it.
	 */
	private GoodsAdapter adapter = null;
    /**
     * updateOwned runs more than once, and this flag keeps it from adding a second empty header to
     * the list.
     */
    private boolean isHeaderAdded = false;
	
	public void setStatusColor() {
		Window window;
		window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(this.getResources().getColor(R.color.status_color));
		window.setNavigationBarColor(this.getResources().getColor(R.color.status_color));
	}

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.shop_activity);
        isHeaderAdded = false;
		setStatusColor();
		
		// Get tracker.
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		// Set screen name.
		t.setScreenName(getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
		
        ImageButton bbutton = (ImageButton)findViewById(R.id.undo_btn);
        bbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            } });
		
		ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
		// Stays visible until updateOwned has built the list.
		bar.setVisibility(View.VISIBLE);
		
		updateOwned();
    }
	
	
	@Override
    protected boolean updateOwned() {
        PackageInfoHolder.getInstance(this).Update(this);
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		
		adapter = new GoodsAdapter(this, R.layout.goods_preview, GoodsHelper.getInstance(this).getGoodsArray(), new ITouchCallBack() {
            @Override
            public void onTouch(final int i) {
				// Unknown goods are ignored. For IDs of 20000 or more without a session, the
				// purchase starts only after openSession reports done. Every failed purchareItem
				// call shows a short toast.
				final GoodsInfo ginfo = GoodsHelper.getInstance(StoreActivity.this).getGoods(i);
				if(ginfo != null) {
					if(ginfo.myPhotoframesID >= 20000) {
						if(!Core.getInstance().isSigned()) {
							Core.getInstance().openSession(new ICommandDoneCallback() {
								@Override
								public void onCommandDone() {
									if(!StoreActivity.this.purchareItem(ginfo.goodsKey))
										Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
								}
							});
						}
						else  	if(!StoreActivity.this.purchareItem(ginfo.goodsKey)) 
							Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
					}
					else 
					if(!StoreActivity.this.purchareItem(ginfo.goodsKey)) 
						Toast.makeText(StoreActivity.this, "purchase error", Toast.LENGTH_SHORT).show();
				}
			}
		}, new ITouchCallBack() {
			@Override
            public void onTouch(final int i) {
				// Opens a session and then refreshes purchases, but only when not already signed;
				// when signed, the tap does nothing.
				if(!Core.getInstance().isSigned()) {
					Core.getInstance().openSession(new ICommandDoneCallback() {
						@Override
						public void onCommandDone() {
							StoreActivity.this.refreshPurchases();
						}
					});
				}
			}
		}, 
		new ITouchCallBack() {
            @Override
            public void onTouch(int i) {
				// Logs the ad click with the app's namespace as label before opening its market
				// link.
				PkgInfo ap = PackageInfoHolder.getInstance(StoreActivity.this).getPkgInfo(i);
				Tracker t = GAnalyticsHelper.getInstance(StoreActivity.this).getTracker();
				t.send(new HitBuilders.EventBuilder()
						.setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
						.setAction(getResources().getString(R.string.ga_event_action_click_ads))
						.setLabel(ap.namespace).build());
				openMarketLink(ap.marketLink);
			}
		});
		
		ListView list = (ListView)findViewById(R.id.list);		
		if(list != null) {
			list.setAdapter(adapter);
			if(!isHeaderAdded) { isHeaderAdded = true;
                // Empty header inflated with no parent and added only once.
                View emptyHeader = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_header, null);
                list.addHeaderView(emptyHeader);
            }
		}
		
		ProgressBar bar = (ProgressBar)findViewById(R.id.progressBar1);
		if(bar != null)
			bar.setVisibility(View.INVISIBLE);
        
        return true;
    }
	
	private void openMarketLink(String link) {
		// The link starts only if some activity can handle it, with a toast otherwise; code 628
		// makes onActivityResult reload the app list afterwards.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		if(intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 628);
		}
		else Toast.makeText(this, "Google Play error", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void setBillingSupported(boolean supportedOperations) {
		// Without billing support the store cannot sell, so the screen closes.
		if(!supportedOperations) finish();
	}

	@Override
	public void onRequestOk(BaseRequestData result) {
		super.onRequestOk(result);
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onNewItems(BaseRequestData result) {
		super.onNewItems(result);
	}

	@Override
	public void onRequestFail(ErrorResponse error) {
		super.onRequestFail(error);
		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the market: package info is reloaded and the adapter gets the fresh list of
		// apps to show.
		if(requestCode == 628) { // market link
			PackageInfoHolder.getInstance(this).Update(this);
			if(adapter != null) {
				adapter.setApps(PackageInfoHolder.getInstance(this).getAppsToStore());
				adapter.notifyDataSetChanged();
			}
		}
	}
}
