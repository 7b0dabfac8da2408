/*
 * Base for an overlay service. It keeps an invisible, non-touchable window holding
 * mOverlayViewRoot, binds to a remote overlay service manager, and passes that manager's lifecycle
 * and input calls to the one VROverlay it owns. onCreate adds the window and starts binding. Once
 * connected, the event callback is registered and the current activity status is replayed, and a
 * resume refreshes client and server info before the overlay and subclass hooks run. Frames go out
 * through sendViewBitmap, either drawn into surfaces the activity supplied or rendered into a
 * bitmap sent over the activity callback. Resume, pause and destroy events are posted through
 * mMainThreadHandler and run under mLock.
 */
package com.htc.vr.sdk.overlay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.CustomizeHandler;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @hide
 * The Panel Application Service
 *
 * To provide your specific overlay features, you should implement VROverlay to draw your contents.
 */

public abstract class VROverlayService extends Service {

    private final String TAG =  "VROverlayService";
    /**
     * Package and class of the remote manager service; getBindServiceIntent in the connection
     * builds an explicit intent from these two strings, so binding targets exactly this component.
     */
    private final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";

    /**
     * Selects how sendViewBitmap delivers a bitmap: UI_Thread sends it synchronously on the
     * calling thread, Multi_Thread queues the send on mExecutor and reports failures later through
     * mErrorVRActQueue. getMethodType makes the choice per call.
     */
    enum MethodType {
        UI_Thread,
        Multi_Thread
    }

    /*
     * Handler this handler delegate void runnable in the process of instance of VROverlayService.
     */
    VROverlayService mSingleton = this;

    /*
     * The VROverlay be managed by a VROverlayService instance.
     */
    VROverlay vrOverlay = null;

    /*
     * Manager the memory usage which building bitmap.
     */
    BitmapUsage mBmpUsage = null;

    /* VRActivity(VeUi) current status */
    VRActivityStatus vrActivityStatus = VRActivityStatus.ON_UNKNOWN;

    /*
     * The service name, it is for getting and sending data from VROverlayService
     * and VROverlayServiceManager bidirectional.
     */
    String mServiceName = getClass().getName();

    /*
     * The communication link between VROverlayServiceManager
     */
    private VROverlayServiceManagerConnection mConnection = null;

    /** @hide */
    IVROverlayServiceManager mServiceManager;
    /**
     * Attached to the manager connection before binding, so a dead manager process destroys the
     * overlay and stops this service.
     */
    private ServiceManagerOnBinderDiedListener mServiceManagerOnBinderDiedListener = new ServiceManagerOnBinderDiedListener();


    /**
     * Handler behind runOnUiThreadAsync and runOnUiThreadSync; the remote event callback uses it
     * to move lifecycle and input events off the thread that delivered the remote call.
     */
    CustomizeHandler mMainThreadHandler = new CustomizeHandler();

    /**
     * Surfaces returned by the activity callback in getVROverlay. While non-null, sendViewBitmap
     * draws straight into them instead of building bitmaps. Pause clears it, and so does an empty
     * array or a failed request.
     */
    Surface[] mOverlaySurface;
    /**
     * Index of the surface the next frame is drawn into. It starts at 1 and flips between 1 and 0
     * after each successful post in drawViewOnSurface.
     */
    int mSurfaceIndex = 1;
    int overlayLeft = -1;
    int overlayBottom = -1;
    /**
     * setThreadCount clamps mThreadCount to 1..mThreadCount_Limit. onCreate reads it once to pick
     * a single-thread executor (value 1) or a fixed pool.
     */
    private int mThreadCount = 1;
    private int mThreadCount_Limit = 5;
    ExecutorService mExecutor = null;
    /**
     * mWaitTime is both the number of 1 ms polls in checkLowMemory and
     * checkAndWaitVRActivityIsBusy and the millisecond sleep in checkAndWaitActivityResumed.
     * setWaitTime keeps it at DefaultWaitTime or above.
     */
    private final static int DefaultWaitTime = 15;
    private final static int MaxWaitTime = 120;
    /**
     * A queue of this many tasks or more in the remote activity counts as busy in
     * checkAndWaitVRActivityIsBusy.
     */
    private static final int VRActivityMaxTaskCount = 32;
    private int mWaitTime = DefaultWaitTime;
    /**
     * Held by the resume, pause and destroy runnables of mOverlayEventCallback so those three
     * state changes never overlap.
     */
    private Object mLock = new Object();

    /**
     * Starts true, so isDestroyed reports destroyed before onCreate runs; onCreate clears it and
     * onDestroy sets it again, and the event callbacks drop events while it is true.
     */
    boolean mServiceDestroyed = true;

    /**
     * Both default to 1. getClientInfo resets them to 1 and then reads the client's values; the
     * change callbacks overwrite them later.
     */
    protected int mInteractionMode = 1;
    protected int mGazeTriggerType = 1;

    /**
     * 0 until getClientInfo reads the client version, and reset to 0 on pause. The onButton
     * overloads compare it with mNewButtonEventVersion to pick enum or int event delivery.
     */
    private int mClientVersion = 0;
    /**
     * Built in onCreate and added to the window manager by addWindowManagerView. Its layout
     * changes drive vrOverlay.onLayoutChange.
     */
    protected ViewGroup mOverlayViewRoot = null;
    /**
     * Counts calls to addWindowManagerView; onCreate can call it twice when the first add fails.
     */
    private int mAddViewCount = 0;

    /* The version of app that accepts the newer event type and deviceId*/
    private int mNewButtonEventVersion = 2099004;
    private int mTargetSdkVersion = 0;
    /*
     * Server tracking mode, the default value is undefined.
     */
    private int mTrackingMode = -99;

    /**
     * Created on the calling thread by each doVRStartActivity call and used to post the caller's
     * runnable after the fade-out delay.
     */
    private Handler mFadeOutHandler;

    /**
     * Field initializers run after super() and before this body, so mServiceName already holds the
     * concrete subclass name when it is logged here.
     */
    protected VROverlayService() {
        super();
        Log.i(TAG, "(VROverlayService) mServiceName = " + mServiceName);
    }

    /**
     * Called once the manager is connected, so a service that binds late catches up with the
     * activity's state. A RemoteException leaves the status ON_UNKNOWN, and then no hook runs.
     */
    private void notifyVRActivityStatus() {
        try {
            vrActivityStatus = mServiceManager.getVRActivityStatus();

        } catch (RemoteException e) {
            vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
        }
        // Sync the overlay with the current VRActivity status
        Log.d(TAG, "notifyVRActivityStatus() vrActivityStatus = " + vrActivityStatus);
        if(vrActivityStatus == VRActivityStatus.ON_RESUME) {
            Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume()");
            // ON_RESUME goes through the private _onVROverlayResume, which refreshes client and
            // server info before the public hooks run.
            _onVROverlayResume();
            Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume() End");
        } else if(vrActivityStatus == VRActivityStatus.ON_PAUSE) {
            onVROverlayPause();
        } else if(vrActivityStatus == VRActivityStatus.ON_DESTROYED) {
            onVROverlayDestroy();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Read before anything else because drawViewOnCanvas uses it to decide whether to run its
        // reflective step.
        mTargetSdkVersion = getApplicationContext().getApplicationInfo().targetSdkVersion;
        // Cleared before binding so events arriving after connection are not dropped by
        // isDestroyed checks.
        mServiceDestroyed = false;
        Log.d(TAG, "onCreate() mServiceName = " + mServiceName + " VR_VERSION = 3.1.1");
        mOverlayViewRoot = new FrameLayout(this);
        // The listener is attached before the root is added to the window, so the first layout
        // already reaches vrOverlay.onLayoutChange.
        mOverlayViewRoot.addOnLayoutChangeListener(mOnLayoutChangeListener);
        boolean addDone = addWindowManagerView();
        if(!addDone) {
            Log.d(TAG, "onCreate() addWindowManagerView failed, wait 4 seconds then add again.");
            // One retry after a 4 second sleep. onCreate runs on the main thread, so service
            // startup blocks for that time; a second failure is only logged and the service
            // carries on without a window.
            try { Thread.sleep(4000); } catch(Exception e){ Log.d(TAG, "onCreate() e = " + e); }
            if(!addWindowManagerView()) {
                Log.e(TAG, "onCreate() workaround failed!");
            }

        }
        // bindService is asynchronous. mServiceManager stays null until onServiceConnected, and
        // helpers that need it return early or report an error until then.
        connectOverlayServiceManager();
        mBmpUsage = new BitmapUsage(0.15f);
        // With the default mThreadCount of 1 a single-thread executor is used, so queued draw
        // tasks run one at a time in submission order.
        if(mThreadCount == 1) {
            mExecutor = Executors.newSingleThreadExecutor();
        } else {
            mExecutor = Executors.newFixedThreadPool(mThreadCount);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.d(TAG, "onBind()");
        // Returns no binder, so nothing can bind to this service; it talks to the manager only
        // through the connection it opens itself.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy() mServiceName = " + mServiceName);
        super.onDestroy();
        // The listener is removed before the window so removing the view cannot trigger one more
        // onLayoutChange into the overlay.
        mOverlayViewRoot.removeOnLayoutChangeListener(mOnLayoutChangeListener);
        removeWindowManagerView();
        // Set before the executor shuts down and the connection closes, so runnables already
        // posted and any later remote events see isDestroyed() and stop.
        mServiceDestroyed = true;
        // shutdown() lets already queued draw tasks finish but refuses new ones.
        mExecutor.shutdown();
        if(mConnection != null) {
            mConnection.unbindService();
            mConnection = null;
        }
        // The overlay gets its onDestroy and then delOverlay before the reference is dropped, so a
        // later getVROverlay call builds a new overlay from scratch.
        if(vrOverlay != null) {
            vrOverlay.onDestroy();
            vrOverlay.delOverlay();
        }
        vrOverlay = null;
    }

    /**
     * Triggered when VROverlay was start.
     */
    protected void onVROverlayPreResume() { Log.d(TAG, "onVROverlayPreResume() mServiceName = " + mServiceName); }

    private void _onVROverlayResume() {
        // Reached from notifyVRActivityStatus and from the remote resume event under mLock. Client
        // and server info are read first, because the overlay's resume handler and the subclass
        // hook rely on mClientVersion, the interaction modes and mTrackingMode.
        Log.d(TAG, "onVROverlayResume() mServiceName = " + mServiceName);
        getClientInfo();
        getServerInfo();
        // Requests a collection so bitmaps released while paused can be reclaimed before drawing
        // resumes.
        forceGCBitmaps();
        if(vrOverlay != null) {
            vrOverlay.onVROverlayResume();
        }
        // Errors cached by asynchronous draws belong to the previous activity session and are
        // discarded here, so the first sendViewBitmap after resume does not report them.
        mErrorVRActQueue.clear();
        vrActivityStatus = VRActivityStatus.ON_RESUME;
        onVROverlayResume();
    }

    /**
     * Empty hook for subclasses, run last in _onVROverlayResume after all internal state is
     * refreshed.
     */
    protected void onVROverlayResume() {
    }

    /**
     * Triggered when VROverlay was pause.
     */
    protected void onVROverlayPause() {
        // Dropping the surfaces makes sendViewBitmap fall back to bitmaps until getVROverlay
        // fetches surfaces again. Resetting mClientVersion to 0 routes int button events to early
        // return until the next getClientInfo. Subclasses that override this should call super to
        // keep these resets.
        Log.d(TAG, "onVROverlayPause() mServiceName = " + mServiceName);
        mOverlaySurface = null;
        if(vrOverlay != null) {
            vrOverlay.onVROverlayPause();
        }
        mClientVersion = 0;
        vrActivityStatus = VRActivityStatus.ON_PAUSE;
    }

    /**
     * Triggered when VROverlay was destroy.
     */
    protected void onVROverlayDestroy() {
        // Only notifies the overlay and records the status; the overlay object stays in place,
        // unlike onDestroy, which deletes it.
        Log.d(TAG, "onVROverlayDestroy() mServiceName = " + mServiceName);
        if(vrOverlay != null) {
            vrOverlay.onVROverlayDestroy();
        }
        vrActivityStatus = VRActivityStatus.ON_DESTROYED;
    }

    /**
     * The event of VRActivity status changed.
     */
    private void onVRActivityChanged() {
        // Only logs; the remote callback posts it through the handler without taking mLock.
        Log.d(TAG, "onVRActivityChanged()");
    }

    @Deprecated
    protected void onButton(VREventType type, VRInputId vrInputId) {
        // Legacy enum path with no client-version check. Exceptions thrown by the overlay handler
        // are logged and swallowed so they do not reach the caller of the remote event.
        if(vrOverlay == null) {
            return;
        }
        try {
            vrOverlay.onButtonEvent(type, vrInputId);
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent e = " + e);
        }
    }
    /* for older clients */
    @Deprecated
    protected void onButton(VREventType type, VRInputId inputId, int deviceIndex) {
        // Runs only for clients below mNewButtonEventVersion and converts the enum type with
        // VRTypes.getNewEventType before delivery. For example, mClientVersion is 0 after a pause,
        // so this overload delivers; at or above the threshold it returns at once.
        if( mClientVersion >= mNewButtonEventVersion) {
            Log.d(TAG, "onButton() Newer than " + mNewButtonEventVersion + ", go newer method");
            return;
        }
        if(vrOverlay == null) {
            return;
        }
        int type_value = VRTypes.getNewEventType(type.getValue());
        int inputId_value = inputId.getValue();
        try {
            vrOverlay.onButtonEvent(type_value, inputId_value, deviceIndex);
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent e = " + e);
        }
    }
    /* for newer clients */
    protected void onButton(int type, int inputId, int deviceIndex) {
        // Mirror of the check above: only clients at or above mNewButtonEventVersion get int
        // events here. Since mClientVersion is 0 until getClientInfo succeeds, events arriving
        // before a resume are dropped.
        if(mClientVersion < mNewButtonEventVersion) {
            Log.d(TAG, "onButton() Older than " + mNewButtonEventVersion + ", go older method");
            return;
        }
        if(vrOverlay == null) {
            return;
        }
        try {
            vrOverlay.onButtonEvent(type, inputId, deviceIndex);
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent e = " + e);
        }
    }

    /**
     * Same null guard and exception swallowing as the button paths; there is no client-version
     * check.
     */
    protected void onRayEvent(int type, float x, float y, int deviceId) {
        if(vrOverlay == null) {
            return;
        }
        try {
            vrOverlay.onRayEvent(type, x, y, deviceId);
        } catch (Exception e) {
            Log.d(TAG, "onRayEvent e = " + e);
        }
    }
    protected void onInteractionModeChange(int mode) {
        Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
        // getClientInfo overwrites this value on the next resume with what the activity reports.
        mInteractionMode = mode;
    }

    protected void onGazeTriggerChange(int mode) {
        Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
        mGazeTriggerType = mode;
    }

    protected void onTrackingModeChanged(int mode) {
        /* Do nothing */
    }

    /**
     * Called directly by notifyServerShow on the thread that delivered the remote call, not
     * through mMainThreadHandler, and without a destroyed check. onServerHide below is called the
     * same way.
     */
    protected void onServerShow() {
        Log.d(TAG, "onServerShow()");
    }

    protected void onServerHide() {
        Log.d(TAG, "onServerHide()");
    }

    protected void onPreDrawError(VROverlayError error) {
        Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName +
                ",  onPreDrawError() error =" + error);
        // The status is reset before the query, so a null manager or a failed call leaves
        // ON_UNKNOWN. Unlike notifyVRActivityStatus, no lifecycle hook is run for the new status.
        vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
        if(mServiceManager != null) {
            try {
                vrActivityStatus = mServiceManager.getVRActivityStatus();
            } catch (Exception e) {
                Log.d(TAG,"onPreDrawError() e = " + e);
            }
        }
        Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName+
                ", vrActivityStatus =" + vrActivityStatus);
    }

    private void getClientInfo() {
        // Returns early while either the activity callback or the manager is missing, leaving the
        // previous modes and client version in place.
        IVROverlayActivityCallback callbak = getActivityCallback(mServiceManager);
        if(callbak == null) {
            return;
        }
        if(mServiceManager == null) {
            return;
        }

        // Defaults are set before the remote reads. If getInteractionMode fails, both stay 1.
        // mClientVersion is read last, so any earlier failure leaves it unchanged, for example 0
        // after a pause.
        mSingleton.mInteractionMode = 1;
        mSingleton.mGazeTriggerType = 1;
        try {
            mSingleton.mInteractionMode = callbak.getInteractionMode();
            mSingleton.mGazeTriggerType = callbak.getGazeTriggerType();
            mSingleton.mClientVersion = mServiceManager.getClientVersion();
            Log.i(TAG, "getClientInfo() mServiceName = " + mServiceName + " mClientVersion = " + mSingleton.mClientVersion +
                    " mInteractionMode = " + mSingleton.mInteractionMode +
                    " mSingleton.mGazeTriggerType = " + mSingleton.mGazeTriggerType);
        } catch(Exception e) {
            Log.d(TAG, "getClientInfo, e = " + e);
        }
    }

    private void getServerInfo() {
        if(mServiceManager == null) {
            return;
        }
        try {
            // On failure the previous mTrackingMode is kept; it is -99 until the first successful
            // read.
            mTrackingMode = mServiceManager.getTrackingMode();
        } catch (Exception e) {
            Log.d(TAG, "getServerInfo() e = " + e);
        }

        Log.d(TAG, "getServerInfo() mTrackingMode = " + mTrackingMode);
    }

    ViewGroup getOverlayViewRoot() {
        return mOverlayViewRoot;
    }

    /**
     * Holds the last value from getServerInfo or onTrackingModeChanged; -99 until either runs.
     */
    protected int getTrackingMode() {
        return mTrackingMode;
    }

    /**
     * Generate a VROverlay to manager VROverlay
     * @param params VROverlay initialization parameter
     * @return VROverlay
     */
    protected VROverlay getVROverlay(VROverlayParams params) {
        // Null params or a null overlay type return null and leave the existing overlay untouched.
        Log.d(TAG, "getVROverlay() mServiceName =  " + mServiceName);
        if((params == null) || (params.getVROverlayType() == null)) {
            return null;
        }
        // The factory is called on first use or when the type value differs from the current
        // overlay's; otherwise the existing object is reused. A type change deletes the old
        // overlay before it is replaced.
        if(vrOverlay == null) {
            /* First time */
            Log.d(TAG, "getVROverlay() new type");
            vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
        } else if(vrOverlay.getParams().getVROverlayType().getType() != params.getVROverlayType().getType()) {
            Log.d(TAG, "getVROverlay() type changed");
            vrOverlay.delOverlay();
            vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
        }
        if(vrOverlay!= null) {
            // Runs on every call, even when the object is reused, so each call deletes and
            // regenerates the overlay and can give it a new id.
            vrOverlay.delOverlay();
            vrOverlay.genOverlay();
            Log.d(TAG, "getVROverlay() genOverlay =  " + vrOverlay.getOverlayId());
            IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
            if(callback != null){
                try {
                    // Surfaces are requested for the freshly generated id. An empty array is
                    // treated like null, and any exception forces the bitmap path. If no callback
                    // exists, mOverlaySurface keeps whatever it held before.
                    mOverlaySurface = callback.getOverlaySurface(vrOverlay.getOverlayId());
                    if((mOverlaySurface != null) && (mOverlaySurface.length == 0)) {
                        mOverlaySurface = null;
                    }

                    if(mOverlaySurface != null) {
                        Log.d(TAG, "getVROverlay() Using EGLImage, mOverlaySurface.length = " +
                                mOverlaySurface.length);
                    } else {
                        Log.d(TAG, "getVROverlay() Using Bitmap");
                    }
                } catch (Exception e) {
                    mOverlaySurface = null;
                    Log.d(TAG, "getVROverlay() e = " + e + " Using Bitmap");
                }
            }
        }
        Log.d(TAG, "getVROverlay() vrOverlay =  " + vrOverlay);
        return vrOverlay;
    }

    /**
     * Returns the current overlay without creating one, or null if getVROverlay(params) has not
     * succeeded or the service was destroyed.
     */
    protected VROverlay getVROverlay() {
        return vrOverlay;
    }

    protected VROverlayError triggerRecenter() {
        // RequestFailed is returned when no activity callback is available or the remote call
        // throws; otherwise the result is the activity's answer.
        VROverlayError error = VROverlayError.RequestFailed;
        IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
        if(callback == null) {
            return error;
        }
        try {
           error = callback.triggerRecenter();
        } catch (Exception e) {
            Log.d(TAG, "triggerRecenter() e = " + e);
        }
        return error;
    }

    protected VROverlayError setShowShadow(boolean show) {
        VROverlayError error = VROverlayError.RequestFailed;
        Log.d(TAG, "setShowShadow");
        // Needs both an overlay, whose overlayId field names the target, and an activity callback;
        // missing either gives RequestFailed.
        if(vrOverlay == null) {
            return error;
        }
        IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
        if(callback == null) {
            return error;
        }
        try {
            error = callback.setShowShadow(vrOverlay.overlayId, show);
        } catch (Exception e) {
            Log.d(TAG, "setShowShadow() e = " + e);
        }
        return error;
    }

    protected void runOnUiThreadAsync(Runnable runnable) {
        // The remote event callback uses this async variant for lifecycle events and the sync
        // variant below for input and mode changes.
        mMainThreadHandler.runOnThreadAsync(runnable);
    }

    protected void runOnUiThreadAsync(Runnable runnable, long delayMillis) {
        Log.d(TAG, "runOnUiThreadAsync() runnable = " + runnable + " delayMillis = " +delayMillis);
        mMainThreadHandler.runOnThreadAsync(runnable, delayMillis);
    }

    protected void runOnUiThreadSync(Runnable runnable) {
        mMainThreadHandler.runOnThreadSync(runnable);
    }

    private void onDisable(int disable) {
        /* Do nothing */
    }

    private void onTrigger(int inputId) {
        /* Do nothing */
    }

    /** @hide */
    void forceGCBitmaps() {
        // Called on resume and after an OutOfMemoryError in getViewBitmap. Finalization runs
        // between the two requests so objects whose finalizers ran can be reclaimed by the second
        // gc. Java treats these calls only as requests.
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * Draw a view on canvas.
     * @param view Need to be drawn.
     * @param canvas the canvas.
     * @return VROverlayError
     */
    private VROverlayError drawViewOnCanvas(View view, Canvas canvas) {
        // Returns InvalidView only for null inputs; every other path reports None.
        if((view == null) || (canvas == null)) {
            return VROverlayError.InvalidView;
        }
        // Only for apps targeting below API 28, this sets mIgnoreDirtyState on the view's attach
        // info through reflection. A view with no attach info skips it, and any reflection failure
        // is logged and drawing continues.
        if(mTargetSdkVersion < android.os.Build.VERSION_CODES.P) {
            try {
                Field field = View.class.getDeclaredField("mAttachInfo");
                field.setAccessible(true);
                Object obj = field.get((View)view);
                if(obj != null) {
                    field = obj.getClass().getDeclaredField("mIgnoreDirtyState");
                    field.setAccessible(true);
                    field.setBoolean(obj, true);
                }
            } catch (Exception e) {
                Log.d(TAG, "drawViewOnCanvas() e = " + e);
            }
        }
        // Changes the caller's view visibility permanently; it is not restored after drawing.
        if(view.getVisibility() != View.VISIBLE) {
            /* The view has to be visible to be drawn. */
            view.setVisibility(View.VISIBLE);
        }
        /* Lay out the view at its measured size before drawing. */
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return VROverlayError.None;
    }

    /**
     * Draw content of a view to the overlay surface for EGLImage.
     * @param view Need to be drawn.
     * @return VROverlayError
     */
    private VROverlayError drawViewOnSurface(View view) {
        // Both callers measure first, which drawViewOnCanvas relies on since it lays the view out
        // at its measured size.
        if(view == null || mOverlaySurface == null) {
            return VROverlayError.InvalidView;
        }
        Canvas canvas = null;
        VROverlayError error = VROverlayError.None;

        // Both measure specs are UNSPECIFIED, so the view takes its own desired size rather than a
        // fixed frame size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // Rejected only when both measured dimensions are zero or less.
        if (view.getMeasuredWidth() <= 0 && view.getMeasuredHeight() <= 0) {
            return VROverlayError.InvalidView;
        }

        try {
            // Locking with a null rect covers the whole surface. An out-of-range index or a lock
            // failure lands in the catch and returns InvalidView.
            canvas = mOverlaySurface[mSurfaceIndex].lockCanvas(null);
        } catch (Exception e) {
            Log.w(TAG, "drawViewOnSurface() lockCanvas e = " + e);
            return VROverlayError.InvalidView;
        }
        // Clearing to transparent first keeps pixels of the frame drawn into this surface earlier
        // from showing through transparent areas of the view.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        error = drawViewOnCanvas(view, canvas);
        if(error != VROverlayError.None) {
            return error;
        }
        try {
            mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.w(TAG, "drawViewOnSurface() unlockCanvasAndPost e = " + e);
            return VROverlayError.InvalidView;
        }
        // Alternate between the two surfaces
        mSurfaceIndex = mSurfaceIndex == 0 ? 1 : 0;

        return error;
    }

    /**
     * Draw content of a view to a new Bitmap.
     * @param view Need to be drawn.
     * @return Bitmap
     */
    Bitmap getViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // Either dimension at zero or below gives null, which sendViewBitmap reports as
        // InvalidView.
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return null;
        }
        Bitmap buf = null;
        Canvas canvas = null;
        try {
            // ARGB_8888 uses 4 bytes per pixel, so a 400 by 300 view needs 480,000 bytes. On
            // OutOfMemoryError a collection is requested and null is returned instead of
            // rethrowing.
            buf = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "getViewBitmap() createBitmap() e =  "+ e);
            forceGCBitmaps();
            return null;
        }
        canvas = new Canvas(buf);
        // A failed draw recycles the buffer at once. sendViewBitmap returns every bitmap it gets
        // from here to recycleBitmap after use.
        if(drawViewOnCanvas(view, canvas) != VROverlayError.None) {
            buf.recycle();
            buf = null;
        }
        return buf;
    }

    /** @hide */
    IVROverlayActivityCallback getActivityCallback(IVROverlayServiceManager serviceManager) {
        // A null manager or a failed remote call both give null, which callers treat as the
        // activity not being available.
        IVROverlayActivityCallback callback = null;
        if(serviceManager == null) {
            Log.d(TAG, "getActivityCallback() serviceManager = null.");
            return callback;
        }
        try {
            callback = serviceManager.getActivityCallback();
        } catch (Exception e) {
            Log.d(TAG, "getActivityCallback() e = " + e);
        }
        return callback;
    }

    void notifyVRActivityDied(Exception e) {
        // The exception is first mapped by handleRemoteException, so only a DeadObjectException is
        // reported on.
        notifyVRActivityDied(handleRemoteException(e));
    }

    void notifyVRActivityDied(VROverlayError error) {
        // Reading mServiceManager once keeps the null check and the remote call on the same
        // reference even if onServiceDisconnected clears the field in between.
        IVROverlayServiceManager serviceManager = mServiceManager;
        if(serviceManager == null) {
            Log.d(TAG, "notifyVRActivityDied() serviceManager is null.");
            return;
        }
        if(error != VROverlayError.DeadObjectException) {
            /* Only a dead activity is reported. */
            return;
        }
        try {
            // Tells the manager its activity callback is dead; other remote errors are not
            // reported.
            serviceManager.notifyActivityCallbackDied();
        } catch (RemoteException e) {
            Log.d(TAG, "notifyVRActivityDied() e = " + e);
        }
    }

    /**
     * Every other exception, including runtime exceptions thrown during a call, maps to
     * RemoteException.
     */
    VROverlayError handleRemoteException(Exception e) {
        if(e instanceof DeadObjectException) {
            return VROverlayError.DeadObjectException;
        }
        return VROverlayError.RemoteException;
    }

    VROverlayError checkLowMemory(IVROverlayActivityCallback callback) {
        VROverlayError error = VROverlayError.None;
        boolean isLowMemory = true;
        // Polls up to mWaitTime times with 1 ms sleeps and stops as soon as the activity reports
        // enough memory. With the default of 15, the activity is still low on memory after 15
        // answers of true, and the result is OnLowMemory.
        for(int i = 0; i < mWaitTime; i++) {
            try {
                isLowMemory = callback.isLowMemory();
            } catch (Exception e) {
                Log.d(TAG, "IVROverlayActivityCallback isLowMemory() e = " + e);
                error = handleRemoteException(e);
                notifyVRActivityDied(error);
                return error;
            }
            if (!isLowMemory) {
                break;
            }
            try {
                Thread.currentThread().sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG, "IVROverlayActivityCallback checkLowMemory() e = " + e);
            }
        }
        if (isLowMemory) {
            error = VROverlayError.OnLowMemory;
        }
        return error;
    }

    void checkAndWaitActivityResumed(IVROverlayActivityCallback callback) {
        // Checks once and, if not resumed, sleeps mWaitTime milliseconds (15 by default) without
        // checking again. isClientReady checks for a dead activity afterwards.
        if(!checkActivityResumed(callback)) {
            try {
                Thread.currentThread().sleep(mWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    VROverlayError checkAndWaitBitmapUsage() {
        // isClientReady stops on any result for which hasErrors() is true.
        return mBmpUsage.checkAndWaitBitmapUsage();
    }

    /**
     * The callback argument is not consulted.
     */
    MethodType getMethodType(IVROverlayActivityCallback callback) {
        /* Always uses the UI thread path. */
        return MethodType.UI_Thread;
    }

    VROverlayError checkActivityDestroyed(IVROverlayActivityCallback callback, Queue<VROverlayError> qCache) {
        VROverlayError error = VROverlayError.None;
        // A dead activity, or no manager at all, gives DeadObjectException without a remote call.
        if(isCurrentVRActivityDied()) {
            error = VROverlayError.DeadObjectException;
        } else {
            boolean isActivityDestroyed = true;
            try {
                isActivityDestroyed = callback.isActivityDestroyed();
            } catch (Exception e) {
                Log.d(TAG, "isActivityDestroyed() e = " + e);
                error = handleRemoteException(e);
                notifyVRActivityDied(error);
                return error;
            }
            // A destroyed activity drops the errors cached in qCache, since they belong to it, and
            // reports OverlayUnavailable.
            if (isActivityDestroyed) {
                qCache.clear();
                error = VROverlayError.OverlayUnavailable;
                Log.d(TAG, "it is ActivityDestroyed.");
                return error;
            }
        }
        return error;
    }

    private void connectOverlayServiceManager() {
        // The binder-death listener is attached before binding so a manager death during or after
        // connection is handled.
        mConnection = new VROverlayServiceManagerConnection();
        mConnection.setOnBinderDiedListener(mServiceManagerOnBinderDiedListener);
        // The result is only logged. If binding fails, mServiceManager stays null and every helper
        // treats the activity as unavailable or dead.
        boolean bound = mConnection.bindService();
        Log.d(TAG, "connectOverlayServiceManager() bound = " + bound);
    }

    /**
     * The rebinding logic lives in ServiceRebindableConnection; this subclass supplies the target
     * intent, the context and what happens on connect and disconnect.
     */
    class VROverlayServiceManagerConnection extends ServiceRebindableConnection {

        public VROverlayServiceManagerConnection() {
            super("VROverlayServiceManagerConnection");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The order matters: the event callback is registered under mServiceName so the
            // manager can route events to this service, then the pre-resume hook runs, then the
            // current status is replayed. An exception anywhere stops the remaining steps, but
            // mServiceManager stays assigned.
            mServiceManager = IVROverlayServiceManager.Stub.asInterface(service);
            try {
                Log.d(TAG, "onServiceConnected() mServiceName = " + mServiceName);
                mServiceManager.registerEventCallback(mServiceName, mOverlayEventCallback);
                onVROverlayPreResume();
                notifyVRActivityStatus();
            } catch (Exception e) {
                Log.d(TAG, "onServiceConnected() e = " + e);
            }
            Log.d(TAG, "onServiceConnected() connected mServiceManager = " + mServiceManager);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes isCurrentVRActivityDied report true and getActivityCallback
            // return null, so drawing stops until a new connection arrives.
            mServiceManager = null;
            Log.d(TAG, "onServiceDisconnected() disconnected mServiceManager = " + mServiceManager);
        }

        @Override
        protected Intent getBindServiceIntent() {
            return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        }

        @Override
        protected Context getContext() {
            // The outer service serves as the context for binding.
            return VROverlayService.this;
        }
    }

    class ServiceManagerOnBinderDiedListener implements ServiceRebindableConnection.OnBinderDiedListener {

        @Override
        public void binderDied() {
            Log.d(TAG, "VROverlayServiceManager binderDied() mServiceName = " + mServiceName);
            // Only a live service reacts: the destroy hook runs directly on the thread reporting
            // the death, without mLock, and stopSelf asks the system to stop the service, which
            // leads to onDestroy.
            if(!isDestroyed()) {
                Log.d(TAG, "VROverlayServiceManager binderDied() stopSelf");
                mSingleton.onVROverlayDestroy();
                mSingleton.stopSelf();
            }
        }
    }

    /**
     * Binder stub registered with the manager in onServiceConnected. Resume, pause and destroy are
     * posted asynchronously and run under mLock. Input and mode events check isDestroyed before
     * posting and use the sync variant.
     */
    IVROverlayEventCallback mOverlayEventCallback = new IVROverlayEventCallback.Stub() {

        @Override
        public void onVROverlayResume() throws RemoteException {
            Log.d(TAG, "onVROverlayResume()");
            // Posted rather than run inline, so the overlay's resume handling runs on
            // mMainThreadHandler's thread, not the binder thread.
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because the service may have been destroyed
                    // between posting and running.
                    if(isDestroyed()) {
                        return;
                    }
                    synchronized(mLock) {
                        mSingleton._onVROverlayResume();
                    }
                }
            });
        }

        @Override
        public void onVROverlayPause() throws RemoteException {
            Log.d(TAG, "onVROverlayPause()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if(isDestroyed()) {
                        return;
                    }
                    synchronized(mLock) {
                        // Under the same mLock as resume, so a pause cannot interleave with a
                        // resume still refreshing state.
                        mSingleton.onVROverlayPause();
                    }
                }
            });
        }

        @Override
        public void onVROverlayDestroy() throws RemoteException  {
            Log.d(TAG, "onVROverlayDestroy()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if(isDestroyed()) {
                        return;
                    }
                    synchronized(mLock) {
                        // Reaches the same onVROverlayDestroy hook that binderDied calls directly.
                        mSingleton.onVROverlayDestroy();
                    }
                }
            });
        }

        @Override
        public void onVRActivityChanged() throws RemoteException  {
            Log.d(TAG, "onVRActivityChanged()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if(isDestroyed()) {
                        return;
                    }
                    mSingleton.onVRActivityChanged();
                }
            });
        }

        @Deprecated
        @Override
        public void onButtonEvent(final VREventType type, final VRInputId inputId) throws RemoteException {
            // Checked before posting; unlike the lifecycle events there is no second check when
            // the runnable runs.
            if(isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onButton(type, inputId);
                }
            });
        }
        @Deprecated
        @Override
        public void onButtonDeviceEvent(final VREventType type, final VRInputId inputId, final int deviceIndex)
                throws RemoteException {
            Log.d(TAG, "onButtonDeviceEvent type = " + type + " inputId = " + inputId + " deviceIndex = " + deviceIndex);
            if(isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    // The enum overload converts and delivers only for clients below
                    // mNewButtonEventVersion.
                    mSingleton.onButton(type, inputId, deviceIndex);
                    if( mClientVersion < mNewButtonEventVersion) {
                        // older client: also deliver the converted event
                        int type_value = VRTypes.getNewEventType(type.getValue());
                        mSingleton.onButton(type_value, inputId.getValue(), deviceIndex);
                    }
                }
            });
        }
        @Override
        public void onReceiveEvent(final int type, final int inputId, final int deviceIndex)
                throws RemoteException {
            Log.d(TAG, "onReceiveEvent type = " + type + " inputId = " + inputId + " deviceIndex = " + deviceIndex);
            if(isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    // Routed to the int overload, which drops the event while mClientVersion is
                    // below mNewButtonEventVersion.
                    mSingleton.onButton(type, inputId, deviceIndex);
                }
            });
        }

        @Override
        public void onRayEvent(final int type, final float x, final float y, final int deviceId)
                throws RemoteException {
            if(isDestroyed()) {
                return;
            }
            // Delivered through the sync variant like the button events.
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onRayEvent(type, x, y, deviceId);
                }
            });
        }

        @Override
        public void onInteractionModeChange(final int mode) throws RemoteException {
            Log.d(TAG, "onInteractionModeChange");
            if(isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onInteractionModeChange(mode);
                }
            });
        }

        @Override
        public void onGazeTriggerChange(final int mode) throws RemoteException {
            if(isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onGazeTriggerChange(mode);
                }
            });
        }

        @Override
        public void onOverlayShow(final int overlayId) throws RemoteException {
            // Only checks and logs; the overlay is not told about show or dismiss.
            if(isDestroyed()) {
                return;
            }
            Log.d(TAG, "VROverlayService::onOverlayShow(int overlayId) overlayId=" + overlayId);
        }

        @Override
        public void onOverlayDismiss(final int overlayId) throws RemoteException {
            if(isDestroyed()) {
                return;
            }
            Log.d(TAG, "VROverlayService::onOverlayDismiss(int overlayId) overlayId=" + overlayId);
        }

        @Override
        public void onTrigger(final int inputId) throws RemoteException {
            if(isDestroyed()) {
                return;
            }
            // Called straight on the calling thread, not through the handler; onDisable below does
            // the same.
            mSingleton.onTrigger(inputId);
        }

        @Override
        public void onDisable(final int disable) throws RemoteException {
            if(isDestroyed()) {
                return;
            }
            mSingleton.onDisable(disable);
        }

        @Override
        public int getVROverlayId() throws RemoteException  {
            // Answers even after destroy: vrOverlay is null then, so -1 is returned.
            VROverlay overlay = getVROverlay();
            if(overlay != null) {
                return overlay.getOverlayId();
            }
            return -1;
        }

        @Override
        public void onDefaultTriggerIdChanged(VRInputId id) throws RemoteException {
            Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + id);
            if(isDestroyed()) {
                return;
            }
            // Delivered directly on the calling thread with overlay exceptions logged, unlike
            // button events, which go through the handler.
            if(vrOverlay == null) {
                return;
            }
            try {
                vrOverlay.onDefaultTriggerIdChanged(id);
            } catch (Exception e) {
                Log.d(TAG, "onDefaultTriggerIdChanged e = " + e);
            }
        }

        @Override
        public void notifyServerShow() throws RuntimeException {
            Log.d(TAG, "notifyServerShow() " + mServiceName);
            mSingleton.onServerShow();
        }

        @Override
        public void notifyServerHide() throws RuntimeException {
            Log.d(TAG, "notifyServerHide() " + mServiceName);
            mSingleton.onServerHide();
        }

        @Override
        public void onTrackingModeChanged(int trackingMode) throws RuntimeException  {
            Log.d(TAG, "onTrackingModeChanged() mServiceName = " + mServiceName + " mode = " + trackingMode);
            // The field is updated before the hook, so getTrackingMode() inside an override
            // already returns the new mode. There is no destroyed check on this path.
            mTrackingMode = trackingMode;
            mSingleton.onTrackingModeChanged(trackingMode);
        }

        @Deprecated
        @Override
        public boolean isDashboardTab() throws RemoteException {
            // Always false.
            return false;
        }
    };

    boolean isDestroyed() {
        // True before onCreate and after onDestroy.
        return mServiceDestroyed;
    }

    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        // Allocations go through mBmpUsage, the same object that recycleBitmap and
        // checkAndWaitBitmapUsage use.
        return mBmpUsage.createBitmap(width, height, config);
    }

    private boolean checkActivityResumed(IVROverlayActivityCallback callback) {
        // A dead activity, a missing manager or a remote failure all count as not resumed; a
        // DeadObjectException is also reported to the manager.
        if(isCurrentVRActivityDied()) {
            return false;
        }
        try {
            return callback.isActivityResumed();
        } catch (Exception e) {
            Log.d(TAG, "isActivityResumed() e = " + e);
            notifyVRActivityDied(handleRemoteException(e));
            return false;
        }
    }

    VROverlayError isClientReady(IVROverlayActivityCallback callback) {
        VROverlayError error = VROverlayError.None;
        // Checks run from cheapest to most drastic: null callback, a single wait for resume, dead
        // activity, bitmap usage, busy queue or low memory, then destroyed activity. With defaults
        // the waits add up to about 15 ms of sleep plus up to 15 busy polls or 15 low-memory
        // polls, besides any wait inside checkAndWaitBitmapUsage.
        if (callback == null) {
            return VROverlayError.OverlayUnavailable;
        }
        checkAndWaitActivityResumed(callback);
        if (isCurrentVRActivityDied()) {
            return VROverlayError.DeadObjectException;
        }
        error = checkAndWaitBitmapUsage();
        if (error.hasErrors()) {
            return error;
        }
        // A busy result skips the low-memory check entirely.
        if(checkAndWaitVRActivityIsBusy(callback)){
            error = VROverlayError.ServerBusy;
        } else {
            if(VROverlayError.OnLowMemory == checkLowMemory(callback)) {
                Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on VRActivity.");
                error = VROverlayError.OnLowMemory;
            }
        }
        if(error.hasErrors()) {
            return error;
        }
        // Runs last because it may clear mErrorVRActQueue when the activity is gone.
        error = checkActivityDestroyed(callback, mErrorVRActQueue);
        if(error.hasErrors()) {
            return error;
        }
        return error;
    }

    boolean checkAndWaitVRActivityIsBusy(IVROverlayActivityCallback callback) {
        int taskCount = 0;
        // Returns false as soon as fewer than VRActivityMaxTaskCount tasks are queued. For
        // example, counts of 40, 35 and 20 give false on the third poll after two 1 ms sleeps.
        // mWaitTime polls that all stay at 32 or more give true.
        for (int j = 0; j < mWaitTime; j++) {
            try {
                taskCount = callback.getTaskCountInQueueVRActivity();
            } catch (Exception e) {
                Log.d(TAG, "getTaskCountInQueueVRActivity() e = " + e);
                // A failed remote call counts as busy and is reported as a possible dead activity.
                notifyVRActivityDied(e);
                return true;
            }
            Log.d(TAG, "getTaskCountInQueueVRActivity() taskCount = " + taskCount);
            if (taskCount < VRActivityMaxTaskCount) return false;
            try {
                Thread.currentThread().sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG, "checkAndWaitVRActivityIsBusy() e = " + e);
            }
        }
        return true;
    }

    /**
     * Errors from queued asynchronous draws. They wait here until the next Multi_Thread
     * sendViewBitmap returns one, and they are cleared on resume and when the activity is found
     * destroyed.
     */
    private Queue<VROverlayError> mErrorVRActQueue = new LinkedList<VROverlayError>();
    VROverlayError sendViewBitmap(final View view, final int overlayId) {
        VROverlayError error = VROverlayError.None;
        // With surfaces available, the frame is drawn directly with none of the remote readiness
        // checks and no bitmap.
        if(mOverlaySurface != null) {
            /* using EGLImage */
            error = drawViewOnSurface(view);
            if(error != VROverlayError.None) {
                Log.e(TAG, "Got some errors in drawViewOnSurface() error = " + error);
            }
            return error;
        }

        /**
         * Normal condition: (methodType == MethodType.UI_Thread)
         * Multi thread condition: (methodType == MethodType.Multi_Thread)
         */
        final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
        MethodType methodType = getMethodType(callback);
        Bitmap buf = null;
        switch (methodType) {
            default:
            case UI_Thread:
                // The bitmap is built and sent synchronously on the calling thread and always
                // recycled afterwards, whether the send worked or not.
                buf = getViewBitmap(view);
                if(buf == null) {
                    return VROverlayError.InvalidView;
                }
                try {
                    error = checkActivityDestroyed(callback, mErrorVRActQueue);
                    // The bitmap is sent only when the activity is alive and not destroyed;
                    // otherwise the check's error is returned.
                    if(error != null && !error.hasErrors()) {
                        error = callback.drawBitmapToVRActivity(overlayId, buf);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "sendViewBitmap() e = " + e);
                    error = handleRemoteException(e);
                    notifyVRActivityDied(error);
                }
                recycleBitmap(buf);
                break;
        /* Multi thread works*/
            case Multi_Thread:
                // A cached error from an earlier asynchronous draw is returned instead of drawing,
                // one per call, so this frame is skipped.
                if(!mErrorVRActQueue.isEmpty()) {
                    return mErrorVRActQueue.poll();
                }
                buf = getViewBitmap(view);
                if(buf == null) {
                    return VROverlayError.InvalidView;
                }
                final Bitmap bitmap = buf;
                final int serialNumber;
                try {
                    // The serial number is taken before queuing, so each frame's order is fixed
                    // when it is submitted. A value of -1 means the overlay is unavailable, and
                    // the bitmap is recycled.
                    serialNumber = callback.getNextSerialNumber(overlayId);
                } catch (Exception e) {
                    Log.d(TAG, "getNextSerialNumber(id=" + overlayId + ") e = " + e);
                    error = handleRemoteException(e);
                    recycleBitmap(buf);
                    notifyVRActivityDied(error);
                    return error;
                }
                if(serialNumber == -1) {
                    recycleBitmap(buf);
                    return VROverlayError.OverlayUnavailable;
                }
                 /* This is expected to run on the executor thread. */
                Runnable drawTask = new Runnable() {
                    @Override
                    public void run() {
                        VROverlayError error = VROverlayError.None;
                        // Activity state is checked again on the executor thread, since it may
                        // have changed while the task waited in the queue.
                        error = checkActivityDestroyed(callback, mErrorVRActQueue);
                        if(error != null) {
                            try {
                                if(!error.hasErrors()){
                                    error = callback.asyncDrawBitmapToVRActivity(overlayId, bitmap, serialNumber);
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "asyncDrawBitmapToVRActivity() e = " + e);
                                error = handleRemoteException(e);
                                notifyVRActivityDied(error);
                            }
                        }
                        // The bitmap is recycled on the executor thread after the remote call,
                        // whatever the outcome.
                        recycleBitmap(bitmap);
                        /**
                         * Cache the error so the next sendViewBitmap call can report it.
                         */
                        if(error == null){
                            return;
                        }
                        // Only failures are cached; the caller already got None when the task was
                        // queued.
                        if (error.hasErrors()) {
                            mErrorVRActQueue.add(error);
                        }
                    }
                };
                // execute returns immediately, so this call reports None and any failure surfaces
                // on a later call.
                mExecutor.execute(drawTask);
                break;
            }
        return error;
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Bitmaps go back to mBmpUsage, which also created them.
        mBmpUsage.recycleBitmap(bitmap);
    }

    private boolean isCurrentVRActivityDied() {
        IVROverlayServiceManager serviceManager = mServiceManager;
        // A missing manager or a failed query counts as dead, so a lost connection stops all
        // bitmap sends.
        if(serviceManager == null) {
            Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
            return true;
        }
        boolean isCurretnVRActivityDied = false;
        try {
            isCurretnVRActivityDied = serviceManager.isCurrentVRActivityDied();
        } catch (RemoteException e) {
            Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
            isCurretnVRActivityDied = true;
        }
        return isCurretnVRActivityDied;
    }

    private void setThreadCount(int threadCount) {
        // Clamps to 1..mThreadCount_Limit: 0 gives 1, 3 gives 3, 9 gives 5. Only the executor that
        // onCreate creates afterwards is affected.
        if(threadCount >= mThreadCount_Limit) {
            mThreadCount =  mThreadCount_Limit;
        } else {
            mThreadCount = threadCount <= 1 ? 1 : threadCount;
        }
    }

    private void setWaitTime(int WaitTime) {
        if(WaitTime > MaxWaitTime) {
            new RuntimeException("The max value(>" +MaxWaitTime + ") of WaitTime is invalid.");
        }
        // The floor is DefaultWaitTime: 10 gives 15 and 60 gives 60.
        mWaitTime = WaitTime > DefaultWaitTime ? WaitTime : DefaultWaitTime;

        // mBmpUsage receives the value exactly as passed, without the floor of 15.
        mBmpUsage.setWaitTimeWhenLowMemory(WaitTime);
    }

    private boolean addWindowManagerView() {
        // The pre-increment runs inside the log call, so the count rises even when logging is
        // filtered; a second call logs a warning.
        Log.d(TAG, "addWindowManagerView() mServiceName = " + mServiceName + " mAddViewCount = " + ++mAddViewCount);
        if(mAddViewCount > 1) {
            Log.e(TAG, "Warning: addWindowManagerView twice may cause \"Adding more than one toast window for UID at a time\"");
        }
        // TYPE_PHONE is used below API 26; from Android O on, apps must use
        // TYPE_APPLICATION_OVERLAY for this kind of window.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // WRAP_CONTENT lets the window follow the root's size. The not-touchable and not-focusable
        // flags keep input going to whatever lies beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        params.verticalMargin = -10;
        params.gravity = Gravity.TOP;

        // Zero alpha and GONE keep the root out of sight while its views stay in a window-attached
        // tree.
        mOverlayViewRoot.setAlpha(0);
        mOverlayViewRoot.setVisibility(View.GONE);
        boolean addDone = true;
        try {
            Log.d(TAG, "windowManager.addView()");
            // Any exception from addView is caught and reported as false so onCreate can retry.
            windowManager.addView(mOverlayViewRoot, params);
        } catch (Exception e) {
            Log.d(TAG, "windowManager.addView() e = " + e);
            addDone = false;
        }
        Log.d(TAG, "addWindowManagerView() addDone = " + addDone);
        return addDone;
    }

    private void removeWindowManagerView() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Log.d(TAG, "removeWindowManagerView() mOverlayViewRoot = " + mOverlayViewRoot);
        try {
            Log.d(TAG, "removeWindowManagerView() mOverlayViewRoot.getWindowToken() = " + mOverlayViewRoot.getWindowToken());
            // Removes the view synchronously. The exception thrown when the view was never added,
            // for example after two failed adds, is caught and logged.
            windowManager.removeViewImmediate(mOverlayViewRoot);
        } catch (Exception e) {
            Log.d(TAG, "removeWindowManagerView() e = " + e);
        }
    }

    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The view is re-measured unconstrained and the result compared with the old bounds,
            // not the new ones. For example, old bounds 0..200 by 0..100 with a measured 300 by
            // 100 calls vrOverlay.onLayoutChange(300, 100).
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if(v.getMeasuredWidth() != oldRight - oldLeft ||
                    v.getMeasuredHeight()!= oldBottom - oldTop) {
                // A size change with no overlay, or with a zero dimension, is logged and ignored.
                if(vrOverlay == null || v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0 ) {
                    Log.w(TAG,  "onLayoutChange() something wrong!, vrOverlay = " + vrOverlay
                            + ", width = " + v.getMeasuredWidth() + " height = " + v.getMeasuredHeight());
                    return;
                }
                vrOverlay.onLayoutChange(v.getMeasuredWidth(), v.getMeasuredHeight());
            }
        }
    };

    /** For the fade out scenario */
    public void doVRStartActivity(Runnable runnable){
        // Enables fade-out in the activity, reads its duration and posts the runnable after that
        // many milliseconds. Without a callback, or if a call fails, the delay stays 1 ms. If only
        // the duration read fails, fade-out stays enabled with that 1 ms delay.
        VROverlayError error = VROverlayError.RequestFailed;
        int fadeOutDuration=1;  // default delay in ms

        final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
        if(callback == null) {
            Log.v(TAG, "[FadeOut] call back is NULL");
        }else {
            try {
                //enable fade out
                callback.setFadeOutEnable(1);
                //get fade out duration
                fadeOutDuration = callback.getFadeOutDuration();
            } catch (Exception e) {
                Log.v(TAG, "[FadeOut] get fade out duration Error");
            }
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. Each call replaces mFadeOutHandler, but runnables posted earlier still
        // run.
        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(runnable, fadeOutDuration);
    }

}
