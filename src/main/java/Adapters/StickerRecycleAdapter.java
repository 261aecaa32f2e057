/*
 * Lists sticker categories from StickersHelper, with positions running backwards over the category
 * types. Each bind titles the row, makes the whole row open that category, and rebuilds a
 * horizontal strip of up to PREVIEWS preview cells. Each preview cell loads its asset image, locks
 * if the sticker is paid and the purchase is missing, and on a tap sends its category and index to
 * onDirect. The counts are read on each call, so the list follows the helper's current data.
 */
package Adapters;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import UIwidgets.OverlayStickerImageView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import tools.AssetLoader;
import tools.CVarContainer;

/**
 * One row per sticker category, last category first: the category name, which opens the
 * category (onCategory with the sticker type), over a strip of its first stickers in grid order,
 * each of which is picked directly (onDirect with "type" and "frame" = sticker index).
 */
public class StickerRecycleAdapter extends RecyclerView.Adapter<StickerRecycleAdapter.RowHolder> {
    /**
     * At most this many stickers are previewed per row.
     */
    private static final int PREVIEWS = 4;
    private Context contex;
    private ITouchCallBack onCategory;
    private ITouchObjCallBack onDirect;
    private int size;

    public static class RowHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinearLayout strip;

        RowHolder(LinearLayout row, TextView title, LinearLayout strip) {
            super(row);
            this.title = title;
            this.strip = strip;
        }
    }

    public StickerRecycleAdapter(Context ctx, ITouchCallBack onCategory, ITouchObjCallBack onDirect) {
        contex = ctx;
        this.onCategory = onCategory;
        this.onDirect = onDirect;
        // Preview cells are 64 dp squares.
        size = (int) (64 * ctx.getResources().getDisplayMetrics().density);
        OverlayStickerImageView.Init(ctx);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(contex);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(contex);
        title.setTextSize(20);
        LinearLayout strip = new LinearLayout(contex);
        row.addView(title);
        row.addView(strip);
        return new RowHolder(row, title, strip);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        StickersHelper sh = StickersHelper.getInstance(contex);
        // Example: with 3 categories, position 0 shows type 2 and position 2 shows type 0.
        final int type = getItemCount() - 1 - position;
        holder.title.setText(sh.getTypeName(type));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategory.onTouch(type);
            }
        });
        // The holder may have been used for another category, so its old previews are removed
        // before new ones are added.
        holder.strip.removeAllViews();
        // Read once per bind and applied to every preview in the strip.
        boolean owned = GoodsHelper.getInstance(contex).isPurchasedStickers();
        int cnt = sh.getStickersCount(type);
        for (int k = 0; k < cnt && k < PREVIEWS; k++) {
            // Example: with 6 stickers the previews are indexes 5, 4, 3 and 2; with only 2
            // stickers the loop stops after indexes 1 and 0.
            final int num = cnt - 1 - k;
            stickerInfo sticker = sh.getSticker(type, num);
            OverlayStickerImageView cell = new OverlayStickerImageView(contex, null);
            cell.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.setLocked(sticker.paid != 0 && !owned);
            AssetLoader.getInstance(contex).loadImage(cell, sticker.path);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CVarContainer pick = new CVarContainer("type", type);
                    pick.push("frame", num);
                    onDirect.onTouch(pick);
                }
            });
            holder.strip.addView(cell);
        }
    }

    @Override
    public int getItemCount() {
        // Read from StickersHelper each time, so the row count follows its current data.
        return StickersHelper.getInstance(contex).getStickTypesCount();
    }
}
