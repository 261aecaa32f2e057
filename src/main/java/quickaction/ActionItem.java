package quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an id, a title and an icon.
 */
public class ActionItem {

    /**
     * Handed back to the click listener together with the row's position.
     */
    private final int actionId;
    private final String title;
    private final Drawable icon;
    /**
     * Starts false, so a click dismisses the popup unless setSticky(true) was called.
     */
    private boolean sticky;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    /** A sticky item leaves the popup open after a click. */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isSticky() {
        return sticky;
    }
}
