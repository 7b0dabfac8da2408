/*
 * Runs a background loop that passes the bitmaps of a list, in order and wrapping around, to a
 * draw callback, sleeping between frames. start and stop are synchronized and share mThread, so
 * start does nothing while a thread is held. Before each frame the error callback is asked whether
 * to stop. The loop also ends on interrupt or when the list is empty.
 */
package com.htc.vr.sdk.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.List;

/**
 * Plays a list of bitmaps in a loop on its own thread, one every slide interval (ms plus ns),
 * handing each to the draw listener. It stops when the error listener reports an error.
 */
public class ImageSlider {
    private static final String TAG = "ImageSlider";

    public interface OnDrawListener {
        void onDraw(Bitmap bmp);
    }

    public interface OnErrorListener {
        /**
         * Returns true when drawing must stop.
         */
        boolean onError();
    }

    private final List<Bitmap> mImages;
    /**
     * Each frame waits mSlideMs milliseconds plus mSlideNs nanoseconds. Thread.sleep throws
     * IllegalArgumentException for negative ms or for ns outside 0 to 999999, which ends the
     * thread.
     */
    private int mSlideMs = 0;
    private int mSlideNs = 0;
    private OnDrawListener mOnDrawListener = null;
    private OnErrorListener mOnErrorListener = null;
    private Thread mThread = null;

    public ImageSlider(Activity activity, List<Bitmap> images) {
        mImages = images;
    }

    public void setSlideMs(int ms) {
        mSlideMs = ms;
    }

    public void setSlideNs(int ns) {
        mSlideNs = ns;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        mOnDrawListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                while (!Thread.currentThread().isInterrupted() && mImages.size() > 0) {
                    if (mOnErrorListener != null && mOnErrorListener.onError()) {
                        Log.d(TAG, "run() stop on error");
                        break;
                    }
                    if (mOnDrawListener != null) {
                        mOnDrawListener.onDraw(mImages.get(index));
                    }
                    // With 3 images the index runs 0, 1, 2, 0, and so on.
                    index = (index + 1) % mImages.size();
                    try {
                        Thread.sleep(mSlideMs, mSlideNs);
                    } catch (InterruptedException e) {
                        // An interrupt from stop() arrives here while the thread sleeps; at other
                        // times the loop condition sees it.
                        break;
                    }
                }
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            // Clearing the field lets a later start create a new thread, while the old one exits
            // at its next check.
            mThread = null;
        }
    }
}
