/*
 * Keeps a running total, in megabytes, of bitmap memory created or released through it and
 * compares it with a cap set to a share of the heap limit. createBitmap and the plus/minus methods
 * update the total under a lock. checkAndWaitBitmapUsage polls isOverUsage for a few milliseconds
 * and reports OnLowMemory if the total stays above the cap. The wait count is static, so setting
 * it on one instance changes it for all.
 */
package com.htc.vr.sdk.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.htc.vr.sdk.overlay.VROverlayError;

public class BitmapUsage {
    
    private static String TAG = BitmapUsage.class.getSimpleName();

    /**
     * Divisor that turns byte counts into megabytes: a 1024x1024 ARGB_8888 bitmap of 4,194,304
     * bytes counts as 4.0.
     */
    private static final float BitmapSizeUnit = 1024 * 1024;
    private static final float DefaultUsageRatio = 0.15f;
    private static final int DefaultWaitTimeWhenLowMemory = 10;
    private static final int MaxWaitTimeWhenLowMemory = 60;
    private static int mWaitTimeWhenLowMemory = DefaultWaitTimeWhenLowMemory;

    private final Object lock = new Object();
    private float mTotalBitmapSize = 0;
    private float mUsageRatio = DefaultUsageRatio;
    /**
     * Heap limit in megabytes times the ratio; a 512 MB heap with 0.15 gives a cap of 76.8 MB. The
     * constructors recompute it.
     */
    private float mMaxTotalBitmapSize = ((float)(Runtime.getRuntime().maxMemory() >> 20)) * mUsageRatio;
    private int mMemoryThreshold = 1024;

    public BitmapUsage() {
        calculateMaxTotalBitmapSize(DefaultUsageRatio);
    }

    public BitmapUsage(float usageRatio) {
        calculateMaxTotalBitmapSize(usageRatio);
    }

    public void setWaitTimeWhenLowMemory(int waitTimeMillisecond){
        if (waitTimeMillisecond > MaxWaitTimeWhenLowMemory){
            new RuntimeException("The max value(>60) of WaitTime is invalid.");
        }
        // Values at or below 10 become 10, so 5 gives 10 and 30 stays 30.
        mWaitTimeWhenLowMemory = (waitTimeMillisecond > DefaultWaitTimeWhenLowMemory) ? waitTimeMillisecond :
            DefaultWaitTimeWhenLowMemory;
    }

    private void calculateMaxTotalBitmapSize(float usageRatio) {
        synchronized (lock) {
            mUsageRatio = usageRatio;
            mMaxTotalBitmapSize = ((float)(Runtime.getRuntime().maxMemory() >> 20 )) * mUsageRatio;
        }
    }

    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        plusSize(bitmap);
        return bitmap;
    }

    private void recycleAndCheckBitmap(Bitmap bitmap) {
        if (bitmap == null){
            return;
        }
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void recycleAndMinusBitmap( int byteCount, Bitmap bitmap) {
        recycleAndCheckBitmap(bitmap);
        // The byte count comes from the caller, so the total drops by that amount even when bitmap
        // is null or already recycled.
        minusSize(byteCount);
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null){
            return;
        }
        // The size is read before recycle so the total drops by this bitmap's byte count.
        float bitmapSize =  getBitmapSize(bitmap);
        bitmap.recycle();
        minus(bitmapSize);
    }

    private int getByteCount( Bitmap bitmap) {
        if(bitmap == null){
            return 0;
        }
        return bitmap.getByteCount();
    }

    public float getBitmapSize( Bitmap bitmap) {
       return getBitmapSize(getByteCount(bitmap));
    }

    public int plusSize( Bitmap bitmap) {
        int byteCount = getByteCount(bitmap);
        plusSize(byteCount);
        return byteCount;
    }

    public int minusSize( Bitmap bitmap) {
        int byteCount = getByteCount(bitmap);
        minusSize(byteCount);
        return byteCount;
    }

    public void plusSize( int byteCount) {
        plus(getBitmapSize(byteCount));
    }

    public void minusSize( int byteCount) {
        minus(getBitmapSize(byteCount));
    }

    private void plus( float bitmapSize) {
        synchronized (lock) {
            mTotalBitmapSize += bitmapSize;
        }
    }

    private void minus( float bitmapSize) {
        synchronized (lock) {
            mTotalBitmapSize -= bitmapSize;
        }
    }

    public boolean isOverUsage() {
        return mTotalBitmapSize > mMaxTotalBitmapSize;
    }

    public VROverlayError checkAndWaitBitmapUsage() {
        VROverlayError error = VROverlayError.None;
        int count = 0;
        boolean overUsage = true;
        // Polls up to mWaitTimeWhenLowMemory times with a 1 ms sleep after each check, so the
        // default waits about 10 ms; one check and one sleep happen even when usage is already
        // fine.
        while(overUsage && (count < mWaitTimeWhenLowMemory)) {
            overUsage = isOverUsage();
            count++;
            try {
                Thread.currentThread().sleep(1);
            }catch (InterruptedException e) {
                Log.d(TAG, "checkAndWaitBitmapUsage() e = " + e);
            }
            
        }
        // overUsage holds the last check, and the loop ends as soon as a check passes, so the
        // error is returned only when every poll found the total above the cap.
        if (overUsage){
            Log.d(TAG, "Out of bitmap usage : (TotalBitmapSize= " + mTotalBitmapSize + "MB , "
                + "mMaxTotalBitmapSize = " + mMaxTotalBitmapSize +" MB)");
            error = VROverlayError.OnLowMemory;
        }
        return error;
    }

    public void clear () {
        synchronized (lock) {
            // Resets the tally without recycling any bitmaps.
            mTotalBitmapSize = 0;
        }
    }

    public int getMemoryThreshold() {
        return mMemoryThreshold;
    }

    private float getBitmapSize(int byteCount){
        return (byteCount / BitmapSizeUnit);
    }
}
