package Adapters;

import DataHelpers.ContentHelper;
import DataHelpers.FramesHelper;

import LanreRa.frameInfo;

import UIwidgets.OverlayImageView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tools.FileChecker;
import tools.ImageHelper;

/**
 * Grid of the frames of one type, last frame of frames.ser first. The item id is the frame type,
 * which FrameChooseLayout.onItemClick reads back. Thumbnails come from the content server
 * (getServer() + frameInfo.thumb) through ImageHelper's disk cache.
 */
public class FrameLazyAdapter extends BaseAdapter {
    private Context contex;
    private int frameType;
    private int size;

    public FrameLazyAdapter(Context ctx, int frameType) {
        contex = ctx;
        this.frameType = frameType;
        // Cells are 100 dp square, so a density of 2.0 gives 200 px cells.
        size = (int) (100 * ctx.getResources().getDisplayMetrics().density);
        OverlayImageView.Init(ctx);
    }

    @Override
    public int getCount() {
        return FramesHelper.getInstance(contex).getFramesCount(frameType);
    }

    @Override
    public Object getItem(int position) {
        // Positions run backwards: with 10 frames, position 0 shows frame 9 and position 9 shows
        // frame 0.
        return FramesHelper.getInstance(contex).getFrame(frameType, getCount() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, the frame type, so the id does not tell positions apart.
        return frameType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OverlayImageView cell = (OverlayImageView) convertView;
        // A recycled cell keeps its layout, scale type and size, so only the flags and the picture
        // are set on every bind.
        if (cell == null) {
            cell = new OverlayImageView(contex, null);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.setSize(size);
        }
        frameInfo fInfo = (frameInfo) getItem(position);
        cell.setNewFlag(fInfo.isnew);
        cell.setPaidFlag(fInfo.ispaid);
        // the download badge: the file is not cached yet or its md5 does not match
        cell.setCheckedFlag(FileChecker.CheckFile(fInfo));
        ImageHelper.getInstance().setPicture(cell,
                ContentHelper.getInstance(contex).getServer() + fInfo.thumb, null, contex);
        return cell;
    }
}
