package gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation detector. It follows the angle of the line through the first two fingers
 * and reports in getRotationDegreesDelta() the previous angle minus the current one, in degrees
 * within [-180, 180], since the last event the listener consumed. Screen y points down, so a
 * clockwise twist gives a negative delta; BaseDrawable subtracts it from its rotation.
 */
public class RotateGestureDetector extends BaseGestureDetector {

    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final OnRotateGestureListener mListener;
    private double mPrevAngle;
    private float mDelta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        // Rotation needs two fingers.
        super(context, 2);
        mListener = listener;
    }

    public float getRotationDegreesDelta() {
        return mDelta;
    }

    @Override
    protected void rebase(MotionEvent event, int skip) {
        // The first two pointers other than the one being lifted.
        final int a = skip == 0 ? 1 : 0;
        // skip 0 uses pointers 1 and 2, skip 1 uses 0 and 2, and any other skip uses 0 and 1. On a
        // POINTER_UP this runs only with three or more fingers, so index 2 exists.
        final int b = (skip == 0 || skip == 1) ? 2 : 1;
        // atan2 gives an angle in [-180, 180] degrees.
        mPrevAngle = Math.toDegrees(Math.atan2(event.getY(b) - event.getY(a),
                event.getX(b) - event.getX(a)));
        mDelta = 0;
    }

    @Override
    protected boolean onBegin() {
        return mListener.onRotateBegin(this);
    }

    @Override
    protected void update(MotionEvent event) {
        final double prev = mPrevAngle;
        rebase(event, -1);
        double d = prev - mPrevAngle;
        // Wraps across the ±180 seam: a previous angle of 170 and a current one of -170 give 340,
        // reported as -20.
        if (d > 180) d -= 360;
        else if (d < -180) d += 360;
        mDelta = (float) d;
        // A listener that does not consume the turn keeps the old reference, so deltas add up.
        if (!mListener.onRotate(this))
            mPrevAngle = prev;
    }

    @Override
    protected void onEnd() {
        mListener.onRotateEnd(this);
        // Reset after onEnd, so onRotateEnd can still read the last delta.
        mDelta = 0;
    }
}
