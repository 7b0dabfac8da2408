/*
 * Drives a native vsync timer from Choreographer frame callbacks that run on a dedicated
 * high-priority looper thread. init must run first: it reads the display's app vsync offset and
 * refresh rate and hands the rate to initNative. startinvalOnVsync then creates the "WaveVsync"
 * thread, registers this object as a frame callback there and reports the thread id to native
 * code. Each doFrame re-posts itself, measures the time between frames and calls setVsyncTimer
 * with the offset-corrected frame time, a wrapping frame counter and the current refresh rate.
 * stopinvalOnVsync removes the callback and ends the thread, and clean shuts the native side down.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

public class VRDispVsync implements Choreographer.FrameCallback{

	@Override
	public void doFrame(long frameTimeNanos) {
        // The first frame has no earlier timestamp, so the cycle time keeps its 1.67E7 ns default
        // until a second frame arrives.
        if (mLastFrameTimeNanos != 0) {
            mVsyncCycleTimeNanos = frameTimeNanos - mLastFrameTimeNanos;
        }
        mLastFrameTimeNanos = frameTimeNanos;
        // The counter wraps back to 1 after MAX_FRAME_COUNT, so the value after 10000000 is 1 and
        // the count never returns to 0 once frames start.
        mInvocationCount = (mInvocationCount + 1 <= MAX_FRAME_COUNT) ? mInvocationCount + 1 : 1;
        // Frame callbacks fire only once, so re-posting here keeps the chain running on this
        // looper until it is removed.
        Choreographer.getInstance().postFrameCallback(this);
        // Subtracting the app vsync offset shifts the frame time back by that offset.
        // GetDispRefreshRate is called on every frame, so a change in display rate also refreshes
        // the offset used on later frames.
        setVsyncTimer((frameTimeNanos - mAppVsyncOffset), mInvocationCount, GetDispRefreshRate());
    }

	/**
	 * Falls back to 0 ns when the window manager or default display is unavailable.
	 */
	private long getAppVsyncOffset() {
        WindowManager winManager = (WindowManager)mCtx.getSystemService(Context.WINDOW_SERVICE);
        if (null == winManager) {
            Log.w(TAG, "getAppVsyncOffset() WindowManager is null. ");
            return 0;
        }
    	
        Display disp = winManager.getDefaultDisplay();
        if (null == disp) {
            Log.w(TAG, "getAppVsyncOffset() disp is null. ");
            return 0;
        }

        return disp.getAppVsyncOffsetNanos();
    }

    public void init() {

        mAppVsyncOffset = getAppVsyncOffset();

        // Called only for its side effect of loading mRefreshRate and the offset before the rate
        // is passed to native code.
        GetDispRefreshRate();
    	
    	initNative(mRefreshRate);
    }
    
    public void clean() {
    	
    	shutdownNative();
    }

    public void stopinvalOnVsync() {

        Log.d(TAG, "stopinvalOnVsync() ");

        // Choreographer.getInstance() is per looper thread, so the removal is posted to the vsync
        // thread. quitSafely still delivers messages already queued, including that removal,
        // before the looper stops.
        if ((vsyncThread != null) && (vsyncThread.isAlive())) {
            vsyncHandler.post(new Thread(){
                @Override
                public void run() {
                    Choreographer.getInstance().removeFrameCallback(VRDispVsync.this);
                }
            });
            vsyncThread.quitSafely();
            vsyncThread = null;
        }
    }
    
    public int startinvalOnVsync() {

        Log.d(TAG, "startinvalOnVsync()");

        vsyncThread = new HandlerThread("WaveVsync", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        vsyncThread.start();
        // getLooper blocks until the started thread has prepared its looper, so start must come
        // first.
        vsyncHandler = new Handler(vsyncThread.getLooper());
        vsyncHandler.post(new Thread() {
            @Override
            public void run() {
                // This runs on the vsync thread, so the callback is bound to that thread's
                // Choreographer rather than the caller's.
                Choreographer.getInstance().postFrameCallback(VRDispVsync.this);
        	}
        });

        setVsyncThreadId(vsyncThread.getThreadId());
        Log.i(TAG, "vsyncThread tid:" + vsyncThread.getThreadId());
        
        return vsyncThread.getThreadId();
    }

    /**
     * Returns the cached rate when there is no context or display. When the display reports a
     * different rate, the cached rate and the app vsync offset are both updated.
     */
    private float GetDispRefreshRate() {
        if (mCtx == null) {
            Log.w(TAG, "GetDispRefreshRate() mCtx is null. ");
            return mRefreshRate;
        }

        WindowManager winManager = (WindowManager)mCtx.getSystemService(Context.WINDOW_SERVICE);

        Display disp = winManager.getDefaultDisplay();
        if (disp == null) {
            Log.w(TAG, "GetDispRefreshRate() disp is null. ");
            return mRefreshRate;
        }

        if (mRefreshRate != disp.getRefreshRate()) {
            mRefreshRate = disp.getRefreshRate();
            mAppVsyncOffset = disp.getAppVsyncOffsetNanos();
            Log.d(TAG, "[CheckRefreshRate] Update Display RefreshRate = " + mRefreshRate
            		+ ", AppVsyncOffset = " + mAppVsyncOffset);
        }
        return mRefreshRate;
    }
    
    public double getVsyncCycleTime() {
        // Converts nanoseconds to milliseconds; for example 1.67E7 ns gives 16.7.
        return (double)mVsyncCycleTimeNanos / 1000000.0;
    }
    
    // Native method
    private native void setVsyncThreadId(int tid);    
    
	public native void initNative(float refreshRate);
	public native void shutdownNative();
    public native boolean setVsyncTimer(final double offset_nanos, final long framecount, final float refresh_rate);
    
    private static final String TAG                 = "VRDispVsync";
    private Context mCtx                            = null;
    private long    mInvocationCount                = 0;
    private float   mRefreshRate                    = 0;    
    private long    mLastFrameTimeNanos             = 0;
    private float   mVsyncCycleTimeNanos            = 1.67E7f;
    private long    mAppVsyncOffset                 = 0;
    public static  long MAX_FRAME_COUNT             = 10000000L;
    private Handler  vsyncHandler;
    private HandlerThread vsyncThread;
    
    public VRDispVsync(Context context) {
    	
        mCtx = context;
    	Log.d(TAG, "VRDispVsync()");
    }   
}
