/*
 * Lets the user pick a sticker and hands its type and number back to the calling screen as the
 * activity result. Sticker categories fill a RecyclerView, and tapping one opens a full-screen
 * dialog whose grid lists that category. A grid tap comes back through onItemClick, which turns
 * the grid position into a sticker number and passes it to processScicker. processScicker either
 * shows a locked-sticker prompt that leads to the store, or returns the choice with RESULT_OK and
 * finishes. Every store visit uses request code 2004, and its result makes updateOwned refresh the
 * ad state and the store button.
 */
package layouts;

import Adapters.OverlayLazyAdapter;
import Adapters.StickerRecycleAdapter;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import UIwidgets.GridViewWithHeaderAndFooter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import java.util.ArrayList;

import tortevan.es.R;

import tools.CVarContainer;
import tools.GAnalyticsHelper;

public class StickerActivity extends BillingV3Activity implements AdapterView.OnItemClickListener {
    /**
     * Overlay adapters that updateOwned tells to redraw after a store visit, so lock states can
     * change without reopening the screen.
     */
    private ArrayList<OverlayLazyAdapter> adapts = new ArrayList<>();
    /**
     * Dialog shared by the two category callbacks, onItemClick and the dialog's own buttons; null
     * until the first category is opened.
     */
    private Dialog categoryDialog = null;

    private RecyclerView categoryList = null;
    /**
     * StickerRecycleAdapter holding the category rows and the two tap callbacks.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * Only set in portrait; in landscape a local GridLayoutManager is used and this stays null.
     */
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Turns off the translucent status bar so the window draws its own bar backgrounds, then
     * paints the status and navigation bars in status_color.
     */
    public void setStatusColor() {
        Window window;
        window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(this.getResources().getColor(R.color.status_color));
    }

    /**
     * Same bar colouring as setStatusColor, applied to a dialog's own window so the full-screen
     * category dialogs match the activity.
     */
    public void setDialogStatusColor(Dialog dlg) {
        Window window;
        window = dlg.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(this.getResources().getColor(R.color.status_color));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_sticker);
        setStatusColor();

        // Sends a screen view named after this class.
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());

        LayoutInflater.from(this);

        ImageButton bbutton = (ImageButton)findViewById(R.id.back_b);
        bbutton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
                // RESULT_CANCELED tells the caller that no sticker was chosen.
                setResult(RESULT_CANCELED);
                finish();
            } });

        ImageButton store_btn = (ImageButton)findViewById(R.id.store_btn);
        // In isolated mode there is no store, so the button is removed; otherwise it opens the
        // store with code 2004, which onActivityResult answers by calling updateOwned.
        if(GoodsHelper.getInstance(this).isIsolated())
            store_btn.setVisibility(View.GONE);
        else { store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent storeActivity = new Intent(StickerActivity.this, StoreActivity.class);
                startActivityForResult(storeActivity, 2004);
            }
        }); }

        categoryList = (RecyclerView) findViewById(R.id.list);
        // All list setup, including the header, is skipped when the layout has no list view.
        if(categoryList != null) {
            categoryList.setHasFixedSize(true); // use this setting to improve performance if you know that changes in content do not change the layout size of the RecyclerView

            // Two columns in landscape, a single vertical list in portrait.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager lm = new GridLayoutManager(this,2);
                categoryList.setLayoutManager(lm);
            }
            else {
                mLayoutManager = new LinearLayoutManager(this);
                categoryList.setLayoutManager(mLayoutManager);
            }
            // The first callback receives a category index and always opens that category's
            // dialog; the second receives a CVarContainer and may pick a sticker straight away.
            mAdapter = new StickerRecycleAdapter(this, new ITouchCallBack() {
                @Override
                public void onTouch(int arg) {
                    // A new dialog is built on every tap. Only the newest one stays in
                    // categoryDialog for onItemClick and the store buttons to dismiss.
                    categoryDialog = new Dialog(StickerActivity.this, android.R.style.Theme_Black_NoTitleBar);
                    categoryDialog.setContentView(R.layout.choose_frame);
                    categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                        }
                    });
                    categoryDialog.setCancelable(true);

                    GridViewWithHeaderAndFooter framesGrid = (GridViewWithHeaderAndFooter) categoryDialog.findViewById(R.id.gridview);
                    // The activity is the grid's item listener, so a tap on any sticker in the
                    // dialog reaches onItemClick.
                    framesGrid.setAdapter(new OverlayLazyAdapter(StickerActivity.this,arg));
                    framesGrid.setOnItemClickListener(StickerActivity.this);

                    ImageButton btn = (ImageButton) categoryDialog.findViewById(R.id.store_btn);

                    // The dialog's store button is hidden once stickers are bought or in isolated
                    // mode; otherwise it opens the store and closes the dialog.
                    if(GoodsHelper.getInstance(StickerActivity.this).isIsolated() || GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers())
                        btn.setVisibility(View.GONE);
                    else {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent storeActivity = new Intent(StickerActivity.this, StoreActivity.class);
                                startActivityForResult(storeActivity, 2004);
                                categoryDialog.dismiss();
                            }
                        });
                    }
                    ImageButton bbutton = (ImageButton) categoryDialog.findViewById(R.id.b_btn);
                    bbutton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            categoryDialog.dismiss();
                        }});

                    setDialogStatusColor(categoryDialog);
                    categoryDialog.show();
                }
            }
                    , new ITouchObjCallBack() {
                @Override
                public void onTouch(CVarContainer arg) {
                    // Both keys default to -1. Only when both are present, e.g. type 3 and frame
                    // 5, is processScicker(3, 5) called directly; otherwise a dialog for
                    // directType opens.
                    int directType = arg.getInt("type",-1);
                    int directNum = arg.getInt("frame",-1);

                    if(directType != -1 && directNum != -1) processScicker(directType,directNum);
                    else {
                        categoryDialog = new Dialog(StickerActivity.this, android.R.style.Theme_Black_NoTitleBar);
                        categoryDialog.setContentView(R.layout.choose_frame);
                        categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                            }
                        });
                        categoryDialog.setCancelable(true);

                        GridViewWithHeaderAndFooter framesGrid = (GridViewWithHeaderAndFooter) categoryDialog.findViewById(R.id.gridview);
                        framesGrid.setAdapter(new OverlayLazyAdapter(StickerActivity.this, directType));
                        framesGrid.setOnItemClickListener(StickerActivity.this);

                        ImageButton store_btn = (ImageButton) categoryDialog.findViewById(R.id.store_btn);
                        // INVISIBLE here keeps the button's space in the dialog layout, unlike the
                        // GONE used by the first callback.
                        if (store_btn != null) {
                            // check for having bought stickers
                            if (GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers() || GoodsHelper.getInstance(StickerActivity.this).isIsolated())
                                store_btn.setVisibility(View.INVISIBLE);
                            else store_btn.setVisibility(View.VISIBLE);
                        }

                        store_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent storeActivity = new Intent(StickerActivity.this, StoreActivity.class);
                                startActivityForResult(storeActivity, 2004);
                                categoryDialog.dismiss();
                            }
                        });

                        ImageButton bbutton = (ImageButton) categoryDialog.findViewById(R.id.b_btn);
                        bbutton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                categoryDialog.dismiss();
                            }});
                        setDialogStatusColor(categoryDialog);
                        categoryDialog.show();
                    }
                }
            });
            // The header is attached only after the layout manager and adapter are set on the
            // list.
            categoryList.setAdapter(mAdapter);

            RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
            header.attachTo(categoryList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int index, long id) {

        int num;
        // The grid row id is read as the sticker type.
        int type=(int)id;
        // the grid lists stickers in reverse order
        num = StickersHelper.getInstance(this).getStickersCount(type)-index-1;
        // This dismisses the category dialog that was shown last. categoryDialog is replaced each
        // time a category is opened, so only the most recent dialog is reachable here.
        categoryDialog.dismiss();

        processScicker(type,num);
    }

    /**
     * sendAction(7) runs on every call, before the lookup. A null sticker ends the call with the
     * screen still open. A paid sticker without the sticker purchase shows a prompt whose confirm
     * opens the store with 2004 and whose cancel closes it. Any other sticker is logged and
     * returned.
     */
    private void processScicker(int flag, int num) {
        stickerInfo sticker = StickersHelper.getInstance(this).getSticker(flag,num);
        Core.getInstance().sendAction(7);

        if(sticker != null) {
            if(sticker.paid != 0 && !GoodsHelper.getInstance(this).isPurchasedStickers()) {
                new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setTitleText(getString(R.string.locked_title))
                        .setCustomImage(R.drawable.ic_unlock)
                        .setContentText(getString(R.string.locked_desc))
                        .setConfirmText(getString(R.string.buy_unlock))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                Intent storeActivity = new Intent(StickerActivity.this, StoreActivity.class);
                                startActivityForResult(storeActivity, 2004);
                            }
                        }).setCancelText(getString(R.string.later_btn)).showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        }).show();
            }
            else {
                Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
                // For flag 2 and num 7 the event label is "sticker_2_7".
                String label = "sticker_" + String.valueOf(flag) + "_" + String.valueOf(num);
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.ga_event_category_frame_engine))
                        .setAction(getResources().getString(R.string.ga_event_action_user_choose_sticker))
                        .setLabel(label).build());

                // The caller reads the choice from the "type" and "num" extras.
                final Intent intt=new Intent();
                intt.putExtra("type", flag);
                intt.putExtra("num", num);
                setResult(RESULT_OK, intt);
                finish();
            }
        }
    }

    @Override
    protected void setBillingSupported(boolean supportedOperations) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only store visits refresh the purchase state, and resultCode is not checked, so a
        // cancelled store visit also refreshes.
        if(requestCode == 2004) updateOwned();
    }

    @Override
    protected boolean updateOwned() {
        // Applies the current purchase state: ads follow isAdsRemoved, every adapter in adapts
        // redraws, and the activity's store button becomes INVISIBLE once stickers are bought. In
        // isolated mode the button is left alone, since onCreate already removed it.
        Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());

        for(OverlayLazyAdapter ada:adapts) ada.notifyDataSetChanged();
        ImageButton store_btn = (ImageButton) findViewById(R.id.store_btn);
        if(store_btn != null && !GoodsHelper.getInstance(this).isIsolated()) {
            if(GoodsHelper.getInstance(this).isPurchasedStickers()) store_btn.setVisibility(View.INVISIBLE);
            else store_btn.setVisibility(View.VISIBLE);
        }
        return false;
    }
}
