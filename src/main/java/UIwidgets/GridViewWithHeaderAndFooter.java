package UIwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The frame and sticker grids (choose_my_frame, choose_frame). Callers only use GridView's own
 * API (setAdapter, setOnItemClickListener, getFirstVisiblePosition, setSelection) and add no
 * header or footer, so this is a plain GridView that can be inflated from XML.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    /**
     * LayoutInflater uses this constructor when the grid is inflated from XML.
     */
    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
