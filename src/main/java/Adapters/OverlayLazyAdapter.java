/*
 * Backs the sticker grid for one category and reads counts and records from StickersHelper on
 * every call, so the grid follows that helper's current data. Positions run backwards over the
 * helper's list. Each bound cell loads its image from assets and shows a lock for a paid sticker
 * while the stickers purchase is not owned.
 */
package Adapters;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import UIwidgets.OverlayStickerImageView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tools.AssetLoader;

/**
 * Grid of the stickers of one category, last sticker first. The item id is the sticker type,
 * which StickerActivity.onItemClick reads back. Paid stickers show a lock until the stickers
 * purchase is owned.
 */
public class OverlayLazyAdapter extends BaseAdapter {
    private Context contex;
    private int stickerType;
    private int size;

    public OverlayLazyAdapter(Context ctx, int stickerType) {
        contex = ctx;
        this.stickerType = stickerType;
        size = (int) (100 * ctx.getResources().getDisplayMetrics().density);
        OverlayStickerImageView.Init(ctx);
    }

    @Override
    public int getCount() {
        return StickersHelper.getInstance(contex).getStickersCount(stickerType);
    }

    @Override
    public Object getItem(int position) {
        // Example: with 5 stickers, position 0 shows sticker index 4 and position 4 shows index 0.
        return StickersHelper.getInstance(contex).getSticker(stickerType, getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return stickerType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OverlayStickerImageView cell = (OverlayStickerImageView) convertView;
        // Layout and scale type are set only on a new cell; a recycled cell keeps them and just
        // gets new content and a new lock state.
        if (cell == null) {
            cell = new OverlayStickerImageView(contex, null);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        stickerInfo sticker = (stickerInfo) getItem(position);
        // Ownership is read on every bind, so a completed purchase shows once the grid redraws.
        cell.setLocked(sticker.paid != 0 && !GoodsHelper.getInstance(contex).isPurchasedStickers());
        AssetLoader.getInstance(contex).loadImage(cell, sticker.path);
        return cell;
    }
}
