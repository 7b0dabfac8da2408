/*
 * Turns the positions of one or two touch pointers into a clamped viewport offset ratio and pushes
 * it to the native platform each time run executes. Callers register each pointer by id as a
 * PointF array whose index 0 holds the current position and index 1 the last movement delta.
 * setMovePoint updates it, and run then reads it; mViewportRatio persists between runs, so drags
 * accumulate. run looks up only ids 0 and 1, and a touch outside a central vertical band resets
 * the offset to zero.
 */
package com.htc.vr.sdk;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.Display;

public class VRViewportWorker implements Runnable {

    private final static String TAG = "VRViewportWorker";
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mHalfDisplayWidth;
    private int mHalfDisplayHeight;
    /**
     * A central band a quarter of the display wide and full height; e.g. width 1440 gives x from
     * 540 to 900.
     */
    private RectF mActiveRegion;
    private float[] mViewportRatio = new float[2];
    private SparseArray<PointF[]> mTouchPointers = new SparseArray<PointF[]>();
    private SparseArray<Boolean> mTouchTypes = new SparseArray<Boolean>();
    /**
     * Largest magnitude the offset may reach in either axis, as a fraction of the display size.
     */
    private float mRatioLimit = 0.2f;
    /**
     * A fraction of the display height added to the vertical centre, used only when two fingers
     * set an absolute position.
     */
    private float mYCompensation = 0.f;
    private boolean mSupportSvr;

    public VRViewportWorker(Display display, boolean supportSvr) {
        mSupportSvr = supportSvr;
        setDisplaySize(display.getWidth(), display.getHeight());
    }

    public void setDisplaySize(int displayWidth, int displayHeight) {
        mDisplayWidth = displayWidth;
        mDisplayHeight = displayHeight;
        mHalfDisplayWidth = mDisplayWidth / 2;
        mHalfDisplayHeight = mDisplayHeight / 2;
        float activeMargin = mDisplayWidth * 0.125f;
        mActiveRegion = new RectF(mHalfDisplayWidth - activeMargin, 0f, mHalfDisplayWidth
                + activeMargin, mDisplayHeight);
    }

    public void setLimit(float limit) {
        mRatioLimit = limit;
    }

    public void setYCompensation(float ratioY) {
        mYCompensation = ratioY;
    }

    /**
     * Unknown ids are ignored. The first move switches the id to relative mode, and the delta is
     * taken from the previously stored position.
     */
    public void setMovePoint(int id, float x, float y) {
        PointF[] pointer = mTouchPointers.get(id);
        if (pointer == null)
            return;

        mTouchTypes.put(id, true);
        pointer[1].x = x - pointer[0].x;
        pointer[1].y = y - pointer[0].y;
        pointer[0].x = x;
        pointer[0].y = y;
    }

    /**
     * Returns the live array, which run overwrites in place.
     */
    public float[] getViewportRatio() {
        return mViewportRatio;
    }

    public PointF[] getTouchPoint(int id) {
        return mTouchPointers.get(id);
    }

    public int getTouchPointSize() {
        return mTouchPointers.size();
    }

    /**
     * The array is stored by reference and needs at least two elements, since setMovePoint and run
     * use indices 0 and 1. A new pointer starts in absolute mode.
     */
    public void addTouchPoint(int id, PointF[] point) {
        mTouchPointers.put(id, point);
        mTouchTypes.put(id, false);
    }

    public void removeTouchPoint(int id) {
        mTouchPointers.remove(id);
        mTouchTypes.remove(id);
    }

    public void clearTouchPoint() {
        mTouchPointers.clear();
        mTouchTypes.clear();
    }

    @Override
    public void run() {
        // Only id 0 is looked up, so a single pointer with another id returns early. Three or more
        // pointers do nothing.
        if (mTouchPointers.size() == 1) {
            PointF[] pointer = mTouchPointers.get(0);
            if (pointer == null)
                return;

            if (!mActiveRegion.contains(pointer[0].x, pointer[0].y)) {
                mViewportRatio[0] = mViewportRatio[1] = 0.f;
                // The Y ratio is negated when passed to native.
                VRPlatform.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                return;
            }

            float[] ratio = new float[2];
            // Absolute mode measures from the display centre, e.g. width 1440 and x 800 give (800
            // - 720) / 1440 ≈ 0.056. Relative mode adds the last delta to the previous ratio.
            if (!mTouchTypes.get(0)) {
                ratio[0] = (pointer[0].x - mHalfDisplayWidth) / mDisplayWidth;
                ratio[1] = (pointer[0].y - mHalfDisplayHeight) / mDisplayHeight;
            }
            else {
                ratio[0] = mViewportRatio[0] + pointer[1].x / mDisplayWidth;
                ratio[1] = mViewportRatio[1] + pointer[1].y / mDisplayHeight;
            }

            // Clamps each axis to ±mRatioLimit; with the default 0.2, a ratio of 0.3 becomes 0.2.
            for (int i = 0; i < 2; i++) {
                if (ratio[i] > mRatioLimit)
                    mViewportRatio[i] = mRatioLimit;
                else if (ratio[i] < -mRatioLimit)
                    mViewportRatio[i] = -mRatioLimit;
                else
                    mViewportRatio[i] = ratio[i];
            }

            VRPlatform.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
        }
        else if (mTouchPointers.size() == 2) {
            PointF[] pointer1 = mTouchPointers.get(0);
            PointF[] pointer2 = mTouchPointers.get(1);
            if (pointer1 == null || pointer2 == null)
                return;

            if (!mActiveRegion.contains(pointer1[0].x, pointer1[0].y)
                    || !mActiveRegion.contains(pointer2[0].x, pointer2[0].y)) {
                mViewportRatio[0] = mViewportRatio[1] = 0.f;
                VRPlatform.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
                return;
            }

            float[] ratio = new float[2];
            // The mode follows pointer 0 alone. Absolute mode uses the midpoint of both fingers,
            // with the vertical centre moved down by mYCompensation times the height.
            if (!mTouchTypes.get(0)) {
                ratio[0] = ((pointer1[0].x + pointer2[0].x) * 0.5f - mHalfDisplayWidth)
                        / mDisplayWidth;
                ratio[1] = ((pointer1[0].y + pointer2[0].y) * 0.5f - (mHalfDisplayHeight + mYCompensation
                        * mDisplayHeight))
                        / mDisplayHeight;
            }
            else {
                // Relative mode adds the average of the two deltas.
                ratio[0] = mViewportRatio[0] + (pointer1[1].x + pointer2[1].x) * 0.5f / mDisplayWidth;
                ratio[1] = mViewportRatio[1] + (pointer1[1].y + pointer2[1].y) * 0.5f / mDisplayHeight;
            }

            for (int i = 0; i < 2; i++) {
                if (ratio[i] > mRatioLimit)
                    mViewportRatio[i] = mRatioLimit;
                else if (ratio[i] < -mRatioLimit)
                    mViewportRatio[i] = -mRatioLimit;
                else
                    mViewportRatio[i] = ratio[i];
            }
            VRPlatform.setViewportOffset(mViewportRatio[0], -mViewportRatio[1], mSupportSvr);
        }
    }
}
