package Adapters;

import DataHelpers.GalleryHelper;

import UIwidgets.OverlayImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import interfaces.IEffectCallBack;

import java.io.File;

import pritanor.DrawableManager;

/**
 * Grid of the saved pictures GalleryHelper lists, newest first. Each cell decodes its file in
 * the background, downsampled to the cell size.
 */
public class GalleryAdapter extends BaseAdapter {
    private Context contex;
    private int size;

    public GalleryAdapter(Context ctx) {
        contex = ctx;
        // Cells are 100 dp square, so a density of 2.0 gives 200 px cells.
        size = (int) (100 * ctx.getResources().getDisplayMetrics().density);
        Refresh();
    }

    /**
     * Rescans the folder; the caller then calls notifyDataSetChanged.
     */
    public void Refresh() {
        // The constructor calls this before getCount, which uses the no-argument getInstance.
        GalleryHelper.getInstance(contex);
    }

    @Override
    public int getCount() {
        return GalleryHelper.getInstance().getFilesCount();
    }

    @Override
    public Object getItem(int position) {
        // Reversed so that the newest file comes first: with 5 files, position 0 reads file 4.
        return GalleryHelper.getInstance().getFile(getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not stay with a file across a Refresh.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OverlayImageView cell = (OverlayImageView) convertView;
        if (cell == null) {
            cell = new OverlayImageView(contex, null);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.setSize(size);
        }
        final OverlayImageView view = cell;
        final Uri uri = Uri.fromFile((File) getItem(position));
        // a late bitmap for a reused cell is dropped by setImage, which compares the uri
        view.setImgUri(uri);
        // Clears the previous picture of a recycled cell, so the old picture does not show while
        // the new one loads.
        view.setImageBitmap(null);
        // size is the target the decode is downsampled to.
        DrawableManager.getInstance().loadBitmap(contex, null, uri, size, new IEffectCallBack() {
            @Override
            public void onApply(Bitmap result) {
                view.setImage(uri, result);
            }
        });
        return cell;
    }
}
