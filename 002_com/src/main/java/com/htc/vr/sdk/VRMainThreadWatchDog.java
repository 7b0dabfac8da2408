/*
 * Detects a stalled main thread and escalates. A background HandlerThread runs monitorRunnable
 * once a second, and each pass either posts a signpost runnable to the main looper and records the
 * time, or, if the signpost is still queued, compares how long it has waited against three
 * thresholds. Those thresholds trigger, in turn, a one-time stack dump via SIGQUIT, a one-time
 * call to the registered Listener, and finally finishing the activity and exiting the process. The
 * lifecycle state, updated by callbacks registered in setActivity or by setActivityLifecycleState,
 * decides whether the loop keeps rescheduling; pause and resume remove and restart it, and
 * setConfig sets the thresholds and can turn monitoring off.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public class VRMainThreadWatchDog implements Application.ActivityLifecycleCallbacks{
        private final String TAG="VRMainThreadWatchDog";
        /**
         * Static, so the thread and both handlers are shared by the whole process.
         * onActivityStopped and onActivityDestroyed quit the thread and null this field so the
         * next prepareHandlerThread builds a fresh one.
         */
        static private HandlerThread		mHandlerThread;
        static private Handler				mHandler;
        static private Handler              mMainThreadHandler;

        /**
         * Created when the class loads; getInstance returns this single object.
         */
        private static VRMainThreadWatchDog instance = new VRMainThreadWatchDog();

        /**
         * One-shot flags: each escalation step fires at most once until createHandlerThread resets
         * them for a new monitor thread.
         */
        private boolean isSendANRNotify = false;
        private boolean isNeedDumpFunctionCallStack = true;
        /**
         * Thresholds are in milliseconds of SystemClock.elapsedRealtime, the same values setConfig
         * derives from a 30000 ms timeout: dump at 25000, notify at 30000, kill at 40000.
         */
        private int mDumpFuncStackCount = 25000;
        private int mDoANRNofityCount = 30000;
        private int mKillANRActivityCount = 40000;
        /**
         * Static and false until setActivity reads the application's debuggable flag, so
         * getInstance calls made before then still start the monitor.
         */
        private static boolean mIsAppDebuggable;
        private int mPid = 0;
        private String mPackageName;

        /**
         * Set by setConfig; when false, getInstance and onActivityResumed do not start the loop.
         */
        private boolean mHaveToEnable = true;
        private boolean mIsEnable = false;
        /**
         * Starts as resumed so isActivityRunning is true before any lifecycle callback arrives,
         * for example below API 29, where setActivity registers none.
         */
        ActivityLifecycleState mActivityLifecycleState = ActivityLifecycleState.onActivityResumed;

        // Start time of the signpost currently posted to the main thread.
        public class ThreadBlockingTrace {
            public long start  = 0;

            ThreadBlockingTrace() {
            }
        };
        /**************************************************************/
        /* 新版 ANR Notification Interface                            */
        /**************************************************************/
        public interface Listener {
            /**
             * Called on the monitor thread, not the main thread, at most once per monitor thread,
             * when the blocking time lies between the notify and kill thresholds.
             */
            public void doANRNotify();
        }
        private Listener mListener = null;
        /**
         * Holds a single listener, and a later call replaces it; with none set, the notify step
         * only logs.
         */
        public void registerListener(Listener listener) {
            mListener = listener;
        }
        /**************************************************************/


        private ThreadBlockingTrace mThreadBlockingTrace  = new ThreadBlockingTrace();

        // Posted to the main thread; while it is still pending, the main thread
        // is considered blocked.
        private Runnable signpostRunnable = new Runnable() {
            public void run() {
                long currentTime = SystemClock.elapsedRealtime();
                long mStartTime = mThreadBlockingTrace.start;

            }
        };

        /** Checks the main thread once per second while the activity is running. */
        private Runnable monitorRunnable = new Runnable() {
            // Runs on the monitor thread and reposts itself only while the activity is running and
            // the app is not debuggable. Otherwise it returns without reposting, and the loop ends
            // until prepareHandlerThread posts it again. Calling removeCallbacks before
            // postDelayed keeps at most one pending copy, and the lock taken here is the same one
            // prepareHandlerThread holds.
            public void run() {
                if (isActivityRunning() && !mIsAppDebuggable) {
                    long currentTime = SystemClock.elapsedRealtime();
                    mainThreadBlockingCheck();
                    synchronized (VRMainThreadWatchDog.this) {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(monitorRunnable);
                            mHandler.postDelayed( monitorRunnable, 1000);
                        } else {
                            Log.i(TAG, "No new taks into monitor thread");
                        }
                    }
                }
            }
        };


    private Activity mActivity = null;

    /**
     * Starts with the one-shot flags armed so the first blocking episode can dump and notify.
     */
    private VRMainThreadWatchDog () {
        isSendANRNotify = false;
        isNeedDumpFunctionCallStack = true;
    }

    /**
     * Besides returning the singleton, each call posts the monitor loop if it is not already
     * queued, unless the app is known to be debuggable or monitoring was disabled through
     * setConfig.
     */
    public static VRMainThreadWatchDog getInstance(){
        if(instance ==null){
            Log.i("VRMainThreadWatchDog", "Generate WatchDog for main thread monitor");
            instance = new VRMainThreadWatchDog();
        }

        // Not for debuggable - app.
        if (mIsAppDebuggable == false && instance.mHaveToEnable) {
            instance.prepareHandlerThread();
        }

        return instance;
    }

    /**
     * Finishes the current activity, if one was set, before terminating the process with exit
     * status 0.
     */
    private void killItLock(final String reason) {
        // This command is used to kill current application !
        Log.i(TAG, "*** Kill process:" + android.os.Process.myPid() + ", " + reason + " ***");

        // Remember clean this activity.
        if (mActivity != null) {
            mActivity.finish();
        }

        System.exit(0);
    }

    /**
     * Returns true only when the kill step ran. Example with the start recorded at T: at T+26000
     * the signpost is still queued, and 26000 lies between 25000 and 30000, so stacks are dumped
     * once; at T+31000 the listener is notified once; past T+40000 the process is killed. The
     * bounds are strict, so exactly 30000 triggers neither dump nor notify.
     */
    private boolean mainThreadBlockingCheck() {
        boolean ret = false;
        long currnetTime = 0;

        if(mMainThreadHandler != null) {

            currnetTime = SystemClock.elapsedRealtime();
            // A still-queued signpost means the main looper has not reached it since it was
            // posted.
            if(mMainThreadHandler.hasCallbacks(signpostRunnable) == true) {
                long blockingThreadTime = currnetTime - mThreadBlockingTrace.start;

                // check dump function call stack
                if (blockingThreadTime > mDumpFuncStackCount && blockingThreadTime < mDoANRNofityCount && isNeedDumpFunctionCallStack) {
                    Log.i(TAG, "Main thread is blocking. (Dump function call stack)");

                    // Signal 3 (SIGQUIT) makes the runtime dump the thread stacks.
                    android.os.Process.sendSignal(android.os.Process.myPid(), 3);
                    // Only one dump per monitor thread; createHandlerThread clears this.
                    isNeedDumpFunctionCallStack = false;
                }

                // 通知新版的 ANR 套件
                if (blockingThreadTime > mDoANRNofityCount && blockingThreadTime < mKillANRActivityCount) {
                    if (mListener != null) {
                        if (isSendANRNotify == false) {
                            Log.i(TAG, "Main thread is blocking. (Show ANR Notofication)");
                            Log.i(TAG, "ANR App info - PID:" + mPid +
                                ", Package: [ " + mPackageName + " ]");
                            mListener.doANRNotify();
                            // Prevents repeated notifications on later passes while the block
                            // continues.
                            isSendANRNotify = true;
                        }
                    } else {
                        Log.i(TAG, "Listener is not existed!");
                    }
                }


                if (blockingThreadTime > mKillANRActivityCount) {
                    killItLock(new String("because main thread is blocking"));

                    // Set return value.
                    ret = true;
                }
            }else {
                // Re-trigger main thread dummy function campaign
                mThreadBlockingTrace.start = currnetTime;
                // Once the signpost has run, the next blocking measurement is timed afresh from
                // this pass.
                mMainThreadHandler.postDelayed( signpostRunnable, 1);
            }
        }

        return ret;
    }


    /**
     * True for the created, started and resumed states and false for the other five, so the loop
     * keeps going only while the activity is starting up or in the foreground.
     */
    private boolean isActivityRunning() {
        boolean ret = true;

        // Depend on activity state be "Paused/Stopped/Destroyed" or not.
        ret = (mActivityLifecycleState != ActivityLifecycleState.onActivityStopped) ? ret : false;
        ret = (mActivityLifecycleState != ActivityLifecycleState.onActivityPrePaused) ? ret : false;
        ret = (mActivityLifecycleState != ActivityLifecycleState.onActivityPaused) ? ret : false;
        ret = (mActivityLifecycleState != ActivityLifecycleState.onActivityDestroyed) ? ret : false;
        ret = (mActivityLifecycleState != ActivityLifecycleState.onActivitySaveInstanceState) ? ret : false;

        return ret;
    }

    /**
     * ANR_timeout is in milliseconds. With 30000, notify is 30000, dump is 25000 and kill is
     * 40000. With 3000, dump would be -2000, so it takes the notify value 3000, which leaves no
     * time strictly between the two and so no stack dump. A non-positive timeout makes notify 1,
     * while kill is still ANR_timeout plus 10000. maskVal true starts the monitor if it is not
     * marked enabled, and false removes a queued loop.
     */
    public void setConfig(boolean maskVal, int ANR_timeout) {
        int temp = 0;

        Log.i(TAG, "setConfig()");

        // Save config to local variable.
        mHaveToEnable = maskVal;

        temp = ANR_timeout;

        // To check ANR timeout range
        mDoANRNofityCount =  (temp > 0) ? temp : 1;

        // 若要 ANR timeout 為 30 秒, 則在 25 秒 dump function stack
        mDumpFuncStackCount =  temp - 5000;
        mDumpFuncStackCount =  (mDumpFuncStackCount <= 0) ? mDoANRNofityCount : mDumpFuncStackCount;

        // 若要 ANR timeout 為 30 秒, 則在 40 秒 kill activity
        mKillANRActivityCount = temp + 10000;
        if(maskVal == true){
            if(mIsEnable == false){
                enableMainThreadMonitor();
                mIsEnable = true;
            }
        } else{
            if(mIsEnable == true){
                if(mHandler != null){
                    if (mHandler.hasCallbacks(monitorRunnable) == true) {
                        mHandler.removeCallbacks(monitorRunnable);
                        mIsEnable = false;
                    }
                }
                mIsEnable = false;
            }
        }
    }

    /**
     * Until this runs, the app counts as not debuggable; afterwards, for a debuggable app,
     * monitorRunnable does nothing. It registers this object for lifecycle callbacks only on API
     * 29 and later, so on older versions state changes come only through
     * setActivityLifecycleState. It also records the PID and package name used in the ANR log
     * line.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;

        Log.i(TAG, "[WatchDog] VRMainThreadWatchDog::setActivity()  Android SDK:" + android.os.Build.VERSION.SDK_INT);
        // Register activuty lifecycle callback only for Android 10 and later
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            Log.i(TAG, "[WatchDog] VRMainThreadWatchDog::setActivity()  call Activity::registerActivityLifecycleCallbacks()");
            mActivity.registerActivityLifecycleCallbacks(this);
        }

        // Sent the indication of app this is "Debuggable" app or not.
        mIsAppDebuggable =  (0 != ((mActivity.getApplicationInfo().flags) & (android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE)));

        //Notify do nothing for debuggable - app.
        if (mIsAppDebuggable == false) {
            Log.i(TAG, "Application is not debuggable: Enable WatchDog for main thread monitor");
        } else {
            Log.i(TAG, "Application is debuggable : Disable WatchDog for main thread monitor");
        }


        // 取出 PID
        mPid = android.os.Process.myPid();
        Log.i(TAG, "setActivity() PID: " + mPid);

        // 取出 Package name
        mPackageName = mActivity.getApplicationContext().getPackageName();
        Log.i(TAG, "setActivity() Package Name: [ " + mPackageName + " ]");

    }

    /**
     * Also creates the main-looper handler used to post the signpost, and re-arms the one-shot
     * flags so a new thread may dump and notify again.
     */
    private void createHandlerThread() {
        Log.i(TAG, "Create nwe HandlerThread");
        mHandlerThread = new HandlerThread("VRMainThreadWatchDog");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mMainThreadHandler = new Handler(Looper.getMainLooper());

        isSendANRNotify = false;
        isNeedDumpFunctionCallStack = true;
    }
    /**
     * Synchronized on the instance, the same lock monitorRunnable takes. It creates the thread
     * when none exists, or only a new Handler if the thread exists but the Handler is null.
     * Posting only when monitorRunnable is not already queued keeps a single loop.
     */
    public synchronized void prepareHandlerThread() {
        // Lazy Initialize frame work global variables.
        if (mHandlerThread == null) {
            createHandlerThread();
        } else if(mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }

        // Prepare for monitor thread trigger action.
        if (mHandler.hasCallbacks(monitorRunnable) == false) {
            mHandler.post( monitorRunnable );
            mIsEnable = true;
        }
    }
    /**
     * Lets callers drive isActivityRunning by hand when lifecycle callbacks are not registered.
     */
    public void setActivityLifecycleState(ActivityLifecycleState newState) {
        mActivityLifecycleState = newState;
    }

    /**
     * isActivityRunning compares against these values by identity and treats only created, started
     * and resumed as running.
     */
    public enum ActivityLifecycleState {
        onActivityCreated,
        onActivityDestroyed,
        onActivityResumed,
        onActivityPaused,
        onActivityStarted,
        onActivityStopped,
        onActivitySaveInstanceState,
        onActivityPrePaused
    };

    /**
     * Run after an Activity has been created.
     *
     * @param activity The Activity that has been created.
     * @param savedInstanceState Saved instance state bundle for this Activity.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "EVENT: onActivityCreated");
        mActivityLifecycleState = ActivityLifecycleState.onActivityCreated;
    }
    /**
     * Run after an Activity has been destroyed.
     *
     * @param activity The Activity that has been destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // quitSafely lets messages already due run and discards delayed ones, so the next
        // one-second pass never runs. Dropping the activity means killItLock has nothing to
        // finish.
        Log.i(TAG, "EVENT: onActivityDestroyed");
        mActivityLifecycleState = ActivityLifecycleState.onActivityDestroyed;
        if(mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
        mActivity = null;
    }

    private void resetStartTime() {
        // Record start time.
        long startCampaignTime = SystemClock.elapsedRealtime();
        mThreadBlockingTrace.start  = startCampaignTime;
    }

    /**
     * Resetting the start time keeps time spent paused from counting as blocking when a
     * still-queued signpost is checked after resume.
     */
    private void enableMainThreadMonitor() {
        resetStartTime();
        if (mIsAppDebuggable == false) {
           prepareHandlerThread();
        }
    }
    /**
     * Run after an Activity's resume method
     *
     * @param activity The Activity that has been resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // Removing any queued pass before re-enabling leaves at most one loop, and that loop has a
        // fresh start time.
        Log.i(TAG, "EVENT: onActivityResumed");
        mActivityLifecycleState = ActivityLifecycleState.onActivityResumed;
        if(mHandler != null){
            if (mHandler.hasCallbacks(monitorRunnable) == true) {
                mHandler.removeCallbacks(monitorRunnable);
                mIsEnable = false;
            }
        }

        if (mHaveToEnable) {
            enableMainThreadMonitor();
        }
    }

    /**
     * Run after an Activity's paused method
     *
     * @param activity The Activity that has been paused.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        // Removing the queued pass stops the loop while paused; isActivityRunning would also stop
        // it at the next pass.
        Log.i(TAG, "EVENT: onActivityPaused");
        mActivityLifecycleState = ActivityLifecycleState.onActivityPaused;
        if(mHandler != null){
            if(mHandler.hasCallbacks(monitorRunnable) == true)
            {
                mHandler.removeCallbacks(monitorRunnable);
                mIsEnable = false;
            }
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {
        Log.i(TAG, "EVENT: onActivityStarted");
        mActivityLifecycleState = ActivityLifecycleState.onActivityStarted;

    }
    @Override
    public void onActivityStopped(Activity activity) {
        // Quitting and nulling the thread makes the next prepareHandlerThread call create a new
        // one and re-arm the one-shot flags.
        Log.i(TAG, "EVENT: onActivityStopped");
        mActivityLifecycleState = ActivityLifecycleState.onActivityStopped;
        if(mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.i(TAG, "EVENT: onActivitySaveInstanceState");
        mActivityLifecycleState = ActivityLifecycleState.onActivitySaveInstanceState;
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        Log.i(TAG, "EVENT: onActivityPrePaused");
        mActivityLifecycleState = ActivityLifecycleState.onActivityPrePaused;
    }

}
