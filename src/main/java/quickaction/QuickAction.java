/*
 * Builds a popup menu. Each added item becomes a padded TextView row in a LinearLayout track, and
 * the track is the content of a focusable PopupWindow. A row click reports the popup, the row's
 * position and the item's action id to the click listener, then closes the popup unless the item
 * is sticky. Every close, whether by click, outside touch or dismiss(), reaches the dismiss
 * listener through the window's own listener.
 */
package quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup menu of ActionItems shown beside an anchor view: a list of rows, each an icon and a
 * title, laid out horizontally (orientation 0) or vertically (orientation 1).
 */
public class QuickAction {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow window;
    private int count = 0;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        track.setBackgroundColor(Color.rgb(48, 48, 48));
        // The last argument makes the window focusable. Together with the transparent background
        // set below, it lets touches outside the window close it.
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // The listener field is read only when the window closes, so setOnDismissListener may be
        // called at any time after construction.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) dismissListener.onDismiss();
            }
        });
    }

    public void addActionItem(final ActionItem item) {
        // Positions are handed out in the order items are added, starting at 0, and each row keeps
        // its own. The third item added reports pos 2.
        final int pos = count++;
        TextView row = new TextView(context);
        // This converts 8dp to pixels. At density 2.0 it gives 16 px of padding, and the icon
        // below is 12 times that, 192 px square.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setText(item.getTitle());
        if (item.getIcon() != null) {
            item.getIcon().setBounds(0, 0, 12 * pad, 12 * pad);
            row.setCompoundDrawables(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding(pad);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(QuickAction.this, pos, item.getActionId());
                // The listener runs first, while the popup is still showing. A sticky item keeps
                // it open.
                if (!item.isSticky()) window.dismiss();
            }
        });
        track.addView(row);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Shows the popup under the anchor. */
    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    /** Shows the popup at a point given in the anchor's coordinates. */
    public void show(View anchor, Point point) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // The screen position is the anchor's on-screen top-left plus the offset. An anchor at
        // (100, 300) with point (20, 40) places the popup at (120, 340).
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0] + point.x, loc[1] + point.y);
    }

    public void dismiss() {
        window.dismiss();
    }
}
