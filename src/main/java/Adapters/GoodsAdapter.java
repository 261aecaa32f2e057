/*
 * Builds the store list from two sources. The goods list passed in fills the first positions, and
 * the apps that PackageInfoHolder offers for the store (or whatever setApps installs later) come
 * after them. Each position maps to exactly one of the two by comparing it with goods.size(). A
 * good's row shows a buy button labelled with its price plus a restore button, or a disabled
 * Purchased button. An app's row shows an install button, and the whole row reacts to taps. Taps
 * go to the three callbacks given at construction.
 */
package Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import DataHelpers.ContentHelper;
import DataHelpers.GoodsHelper;

import interfaces.ITouchCallBack;

import java.util.ArrayList;

import pritanor.GoodsInfo;

import tortevan.es.R;

import tools.ImageHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;

/**
 * Store list: one row per good (buy and restore buttons), then one row per promoted app.
 * onBuy and onRestore get the good's index (as GoodsHelper.getGoods takes it), onApp the app's PkgInfo.id.
 */
public class GoodsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater my_Inflater;
    private int rowLayout;
    /**
     * Held by reference as passed; the constructor makes no copy.
     */
    private ArrayList<GoodsInfo> goods;
    private ArrayList<PkgInfo> apps;
    /**
     * Any of the three may be null; the matching click handlers then do nothing.
     */
    private ITouchCallBack onBuy, onRestore, onApp;

    public GoodsAdapter(Context con, int layout, ArrayList<GoodsInfo> objects, ITouchCallBack buy,
            ITouchCallBack restore, ITouchCallBack app) {
        this.context = con;
        this.my_Inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowLayout = layout;
        this.goods = objects;
        this.onBuy = buy;
        this.onRestore = restore;
        this.onApp = app;
        // The caller refreshes PackageInfoHolder just before building the adapter.
        this.apps = PackageInfoHolder.getInstance(con).getAppsToStore();
    }

    public void setApps(ArrayList<PkgInfo> list) {
        // A null list becomes an empty one, so getCount and getItem never see null. The caller
        // still has to call notifyDataSetChanged for the list to redraw.
        this.apps = list != null ? list : new ArrayList<PkgInfo>();
    }

    @Override
    public int getCount() {
        return goods.size() + apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 3 goods and 2 apps, positions 0 to 2 are goods, and position 4 is
        // apps.get(4 - 3) = apps.get(1).
        return position < goods.size() ? goods.get(position) : apps.get(position - goods.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so a hidden restore
        // button or the listeners of one row kind never carry over to the other.
        View row = my_Inflater.inflate(rowLayout, null);
        ImageView icon = (ImageView) row.findViewById(R.id.imageView1);
        TextView name = (TextView) row.findViewById(R.id.textView1);
        TextView desc = (TextView) row.findViewById(R.id.text);
        Button buyBtn = (Button) row.findViewById(R.id.buy_btn);
        Button restoreBtn = (Button) row.findViewById(R.id.restore);

        if (position < goods.size()) {
            final GoodsInfo g = goods.get(position);
            if (g.iconRes != 0) icon.setImageResource(g.iconRes);
            name.setText(g.goodsName);
            desc.setText(g.goodsDesc);
            // Bought on Play (saved flag) or recorded on the server: no buying or restoring any more.
            if (g.purchased || GoodsHelper.getInstance(context).isGoodOnServer(g.goodsID)) {
                buyBtn.setText("Purchased");
                buyBtn.setEnabled(false);
                restoreBtn.setVisibility(View.GONE);
            } else {
                // The store price is shown when present; a null or empty price falls back to the
                // generic buy label.
                buyBtn.setText(g.goodsPrice != null && g.goodsPrice.length() > 0
                        ? g.goodsPrice : context.getString(R.string.btn_buy));
                buyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here position equals the goods index, because goods occupy the first
                        // positions.
                        if (onBuy != null) onBuy.onTouch(position);
                    }
                });
                restoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onRestore != null) onRestore.onTouch(position);
                    }
                });
            }
        } else {
            final PkgInfo p = apps.get(position - goods.size());
            // Icon source order: a bundled resource, else the server image at path, else whatever
            // the row layout shows by default.
            if (p.iconRes != 0) icon.setImageResource(p.iconRes);
            else if (p.path != null)
                ImageHelper.getInstance().setPicture(icon, ContentHelper.getInstance(context).getServer() + p.path, null, context);
            name.setText(p.aName);
            desc.setText(p.aDesc);
            restoreBtn.setVisibility(View.GONE);
            buyBtn.setText(context.getString(R.string.btn_install));
            View.OnClickListener appClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apps report their PkgInfo.id rather than the list position, so the value
                    // never overlaps with the goods indexes passed to onBuy.
                    if (onApp != null) onApp.onTouch(p.id);
                }
            };
            buyBtn.setOnClickListener(appClick);
            row.setOnClickListener(appClick);
        }
        return row;
    }
}
