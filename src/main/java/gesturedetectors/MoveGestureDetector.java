package gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Drag detector: tracks the focal point (the average of all fingers) and reports in
 * getFocusDelta() how far it moved since the last event the listener consumed (onMove returned
 * true). With one or more fingers down the gesture is in progress.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            // This default consumes nothing, so every delta is measured from the start of the
            // gesture.
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener mListener;
    private final PointF mPrevFocus = new PointF();
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        // One finger is enough to drag.
        super(context, 1);
        mListener = listener;
    }

    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    @Override
    protected void rebase(MotionEvent event, int skip) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            n++;
        }
        // n is at least 1 here, because rebase runs only with at least one remaining finger.
        // Example: fingers at (100,200) and (300,400) give a focus of (200,300).
        mPrevFocus.set(x / n, y / n);
        mFocusDelta.set(0, 0);
    }

    @Override
    protected boolean onBegin() {
        return mListener.onMoveBegin(this);
    }

    @Override
    protected void update(MotionEvent event) {
        final float px = mPrevFocus.x, py = mPrevFocus.y;
        rebase(event, -1);
        // Example: the focus moves from x 200 to x 215, giving a delta x of 15.
        mFocusDelta.set(mPrevFocus.x - px, mPrevFocus.y - py);
        // A listener that does not consume the move keeps the old reference, so deltas add up.
        if (!mListener.onMove(this))
            mPrevFocus.set(px, py);
    }

    @Override
    protected void onEnd() {
        mListener.onMoveEnd(this);
        // Reset after onEnd, so onMoveEnd can still read the last delta.
        mFocusDelta.set(0, 0);
    }
}
