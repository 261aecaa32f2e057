package androidx.recyclerview;

public final class R {
   private R() {

    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130968749;
        public static final int fastScrollHorizontalThumbDrawable = 2130968750;
        public static final int fastScrollHorizontalTrackDrawable = 2130968751;
        public static final int fastScrollVerticalThumbDrawable = 2130968752;
        public static final int fastScrollVerticalTrackDrawable = 2130968753;
        public static final int layoutManager = 2130968799;
        public static final int recyclerViewStyle = 2130968886;
        public static final int reverseLayout = 2130968887;
        public static final int spanCount = 2130968905;
        public static final int stackFromEnd = 2130968911;

        private attr() {

        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165377;
        public static final int fastscroll_margin = 2131165378;
        public static final int fastscroll_minimum_range = 2131165379;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165387;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165388;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165389;

        private dimen() {

        }
    }

    public static final class styleable {
        public static final int[] RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968799, 2130968887, 2130968905, 2130968911};
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        private styleable() {

        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362078;

        private id() {

        }
    }
}
