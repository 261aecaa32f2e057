package gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Common part of the move and rotate detectors, written from how FrameCanvas, PhotoCanvas and
 * BaseDrawable use them. A gesture runs while at least minPointers fingers are down. Whenever a
 * finger goes down or up the subclass re-reads its reference value from the remaining fingers,
 * so the change of finger count never shows up as a jump.
 */
public abstract class BaseGestureDetector {
    protected final Context mContext;
    private final int mMinPointers;
    private boolean mGestureInProgress;

    protected BaseGestureDetector(Context context, int minPointers) {
        mContext = context;
        mMinPointers = minPointers;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int count = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // On POINTER_UP the lifted finger is still in the event and must be left out.
                final int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                // With minPointers 2 and three fingers down, lifting one leaves 2, so the
                // reference is rebased and the gesture goes on. Lifting one of two ends it.
                if ((skip < 0 ? count : count - 1) >= mMinPointers) {
                    rebase(event, skip);
                    // onBegin is asked only while no gesture runs. If the listener refuses, the
                    // next finger down asks again.
                    if (!mGestureInProgress)
                        mGestureInProgress = onBegin();
                } else if (mGestureInProgress) {
                    finish();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // A MOVE with fewer fingers than needed is ignored and does not end the gesture.
                if (mGestureInProgress && count >= mMinPointers)
                    update(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGestureInProgress)
                    finish();
                break;
        }
        // Always consumes the event, so the detector sees the whole touch sequence.
        return true;
    }

    private void finish() {
        // The flag is cleared before onEnd runs.
        mGestureInProgress = false;
        onEnd();
    }

    /** Takes the reference value from the event's pointers, leaving out index skip (or none if -1). */
    protected abstract void rebase(MotionEvent event, int skip);

    /** Asks the listener whether to start; true starts the gesture. */
    protected abstract boolean onBegin();

    /** Computes the delta against the reference and reports it to the listener. */
    protected abstract void update(MotionEvent event);

    protected abstract void onEnd();
}
