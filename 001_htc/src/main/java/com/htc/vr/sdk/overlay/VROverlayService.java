/*
 * Runs an abstract Android service that binds to a remote overlay service manager, registers an
 * event callback with it, and passes the VR activity's resume, pause and destroy states to
 * overridable hooks of a subclass that owns one VROverlay. onCreate starts the bind. On connection
 * the callback is registered, the current activity status is fetched and the matching hook is run.
 * Later remote events arrive on binder threads and are posted to a handler thread through the
 * runOnUiThread helpers. sendViewBitmap renders a View either straight into surfaces supplied by
 * the manager, alternating between two of them, or into a bitmap sent over the activity callback.
 * mServiceManager, vrOverlay, vrActivityStatus, mClientVersion and mErrorVRActQueue are shared by
 * binder, handler and executor threads, and only the posted lifecycle hooks synchronize on mLock.
 */
package com.htc.vr.sdk.overlay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.htc.vr.MotionTracking;
import com.htc.vr.Quaternion;
import com.htc.vr.Vector3;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.CustomizeHandler;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply overlay behaviour by overriding the protected hooks and by calling
 * getVROverlay, the surface helpers and sendViewBitmap. The base class owns the connection, the
 * lifecycle bookkeeping and the readiness checks.
 */
abstract public class VROverlayService extends Service {
    private final String TAG = "VROverlayService";
    /**
     * The package name and class name together form the explicit component that
     * getBindServiceIntent targets.
     */
    private final String SERVICE_PACKAGE_NAME  = "com.htc.vr.core.server";
    private final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";

    /**
     * Created on each doVRStartActivity call. It is bound to the looper of the thread that makes
     * that call.
     */
    private Handler mFadeOutHandler;
    /**
     * Alias of this, used inside the inner classes and anonymous callbacks to reach the outer
     * instance's members.
     */
    VROverlayService mSingleton = this;
    /**
     * Remote manager proxy. It is set in onServiceConnected and nulled in onServiceDisconnected,
     * so most methods check it for null and return a default when the link is down.
     */
    IVROverlayServiceManager mServiceManager;

    /**
     * The one overlay this service drives. getVROverlay creates or replaces it, and onDestroy
     * destroys it and clears it.
     */
    VROverlay vrOverlay = null;
    /**
     * Bitmap budget helper, created in onCreate with a 0.15f argument. Bitmap creation, recycling
     * and usage waits all go through it.
     */
    BitmapUsage mBmpUsage = null;
    /**
     * Last known VR activity state. The lifecycle hooks, notifyVRActivityStatus and onPreDrawError
     * update it.
     */
    VRActivityStatus vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
    /**
     * The runtime class name of the concrete subclass, not of this base class. It is the key under
     * which the event callback is registered with the manager.
     */
    String mServiceName = VROverlayService.this.getClass().getName();
    private VROverlayServiceManagerConnection mConnection = null;
    /**
     * Attached to the connection before binding, so that the manager's binder death stops this
     * service.
     */
    private ServiceManagerOnBinderDiedListener mServiceManagerOnBinderDiedListener = new ServiceManagerOnBinderDiedListener();

    /**
     * Connection whose bind intent and context come from the enclosing service. Rebinding and the
     * binder-death listener are handled by the ServiceRebindableConnection base.
     */
    class VROverlayServiceManagerConnection extends ServiceRebindableConnection {

        public VROverlayServiceManagerConnection() {
            super("VROverlayServiceManagerConnection");
        }

        @Override
        protected Intent getBindServiceIntent() {
            return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        }

        @Override
        protected Context getContext() {
            return VROverlayService.this;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // Wraps the raw binder in the AIDL proxy. If the binder is local, asInterface returns
            // the local object instead.
            mServiceManager = IVROverlayServiceManager.Stub.asInterface(boundService);
            // The steps run in a fixed order: register the callback, run the pre-resume hook,
            // replay the current status, then run the subclass hook. An exception at any step
            // skips the remaining ones. For example, if registerEventCallback throws, neither
            // notifyVRActivityStatus nor onServiceConnected runs.
            try {
                Log.d(TAG,"onServiceConnected() mServiceName = " + mServiceName);
                mServiceManager.registerEventCallback(mServiceName, mOverlayEventCallback);
                onVROverlayPreResume();
                notifyVRActivityStatus();
                mSingleton.onServiceConnected();
            } catch (Exception e) {
                Log.d(TAG,"onServiceConnected() e = " + e);
            }
            Log.d(TAG,"onServiceConnected() connected mServiceManager = " + mServiceManager);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the proxy makes the null guards elsewhere take their early-return or
            // default paths until the next connection.
            mServiceManager = null;
            Log.d(TAG,"onServiceDisconnected() disconnected mServiceManager = " + mServiceManager);
        }
    }

    /**
     * Subclass hook. It runs only after a successful registration and status replay in
     * onServiceConnected.
     */
    protected void onServiceConnected() {

    }

    /**
     * Fetches the activity state and runs the matching lifecycle hook, so an overlay that connects
     * mid-session catches up. A RemoteException is treated as ON_UNKNOWN, and then no hook runs.
     * It is called only right after mServiceManager has been assigned.
     */
    private void notifyVRActivityStatus() {
        try {
            vrActivityStatus = mServiceManager.getVRActivityStatus();
        } catch (RemoteException e) {
            vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
        }
        Log.d(TAG,"notifyVRActivityStatus() vrActivityStatus = " + vrActivityStatus);
        if (vrActivityStatus == VRActivityStatus.ON_RESUME) {
            Log.d(TAG,"notifyVRActivityStatus() onVROverlayResume()");
            _onVROverlayResume();
            Log.d(TAG,"notifyVRActivityStatus() onVROverlayResume() End");

        } else if (vrActivityStatus == VRActivityStatus.ON_PAUSE) {
            onVROverlayPause();
        } else if (vrActivityStatus == VRActivityStatus.ON_DESTROYED) {
            onVROverlayDestroy();
        }
    }

    class ServiceManagerOnBinderDiedListener implements ServiceRebindableConnection.OnBinderDiedListener {

        @Override
        public void binderDied() {
            Log.d(TAG,"VROverlayServiceManager binderDied() mServiceName = " + mServiceName);
            // Once onDestroy has set mServiceDestroyed, manager death is ignored. This keeps an
            // already-stopped service from running its destroy hook and stopSelf a second time.
            if (!isDestroyed()) {
                Log.d(TAG,"VROverlayServiceManager binderDied() stopSelf");
                mSingleton.onVROverlayDestroy();
                mSingleton.stopSelf();
            }
        }

    }

    /**
     * Serializes the resume, pause and destroy hooks that mOverlayEventCallback posts, so two
     * lifecycle transitions never run at the same time.
     */
    private Object mLock = new Object();
    protected VROverlayService() {
        super();
        // mServiceName is already set here, because field initializers run before the constructor
        // body.
        Log.i(TAG,"(VROverlayService) mServiceName = " + mServiceName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read first because drawViewOnCanvas uses the target SDK level to decide whether to apply
        // its reflection step.
        mTargetSdkVersion = getApplicationContext().getApplicationInfo().
                                                       targetSdkVersion;
        // Clearing this flag lets the binder callbacks and binderDied act. Until now it was true
        // from its initializer.
        mServiceDestroyed = false;
        Log.d(TAG,"onCreate() mServiceName = " + mServiceName + " VR_VERSION = 5.1.1-u04");
        connectOverlayServiceManager();
        mBmpUsage = new BitmapUsage(0.15f);
        // mThreadCount defaults to 1, which gives a single worker that runs queued asynchronous
        // draws one at a time in submission order. Larger values, clamped by setThreadCount, give
        // a fixed pool of that size.
        if (mThreadCount == 1) {
            mExecutor = Executors.newSingleThreadExecutor();
        } else {
            mExecutor = Executors.newFixedThreadPool(mThreadCount);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"onBind()");
        // Returning null gives callers of bindService no interface to this service.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy() mServiceName = " + mServiceName);
        super.onDestroy();
        mServiceDestroyed = true;
        mExecutor.shutdown();
        if (mConnection != null) {
            mConnection.unbindService();
            mConnection = null;
        }
        if (vrOverlay != null) {
            vrOverlay.onDestroy();
            vrOverlay.delOverlay();
        }
        vrOverlay = null;
    }

    private CustomizeHandler mCustomizeHandler = null;
    /**
     * A null handler is rejected and any handler already set is kept. iTid is only logged. Once
     * set, the handler carries every runOnUiThread helper and all the posted event callbacks.
     */
    protected void setTaskHandler(CustomizeHandler iHandler, int iTid) {
        if (iHandler == null) {
            Log.w(TAG,"setTaskHandler() invalid handler!");
            return;
        }
        mCustomizeHandler = iHandler;
        Log.d(TAG,"setTaskHandler() mServiceName = " + mServiceName + " Thread name = " + mCustomizeHandler.getLooper().getThread().getName()
                                                                                        + " TID = " + iTid);
    }

    protected void onVROverlayResume() {}
    /**
     * Runs in onServiceConnected before the status replay, so it always comes before any resume
     * hook in that connection.
     */
    protected void onVROverlayPreResume() {
        Log.d(TAG,"onVROverlayPreResume() mServiceName = " + mServiceName);
    }

    /**
     * Fetches client info and tracking mode before notifying the overlay and the subclass, so both
     * see the current mClientVersion, interaction mode and tracking mode. Clearing
     * mErrorVRActQueue drops errors recorded by asynchronous draws in an earlier session, so the
     * next sendViewBitmap does not report them.
     */
    private void _onVROverlayResume() {
        Log.d(TAG,"onVROverlayResume() mServiceName = " + mServiceName);
        getClientInfo();
        getServerInfo();
        if (vrOverlay != null) {
            vrOverlay.onVROverlayResume();
        }
        mErrorVRActQueue.clear();
        vrActivityStatus = VRActivityStatus.ON_RESUME;
        onVROverlayResume();
    }

    /**
     * Removes the overlay's window view and pauses it. Resetting mClientVersion to 0 sends button
     * events through the deprecated path until the next resume: with 0 below 2099004, the int
     * onButton overload returns early.
     */
    protected void onVROverlayPause() {

        Log.d(TAG,"onVROverlayPause() mServiceName = " + mServiceName);
        if (vrOverlay != null) {
            vrOverlay.removeWindowManagerView();
            vrOverlay.onVROverlayPause();
        }
        mClientVersion = 0;
        vrActivityStatus = VRActivityStatus.ON_PAUSE;
    }

    /**
     * Only notifies the overlay and records the state. The VROverlay object and its remote overlay
     * stay alive until onDestroy.
     */
    protected void onVROverlayDestroy() {
        Log.d(TAG,"onVROverlayDestroy() mServiceName = " + mServiceName);
        if (vrOverlay != null) {
            vrOverlay.onVROverlayDestroy();
        }
        vrActivityStatus = VRActivityStatus.ON_DESTROYED;
    }

     private void onVRActivityChanged() {
        Log.d(TAG,"onVRActivityChanged()");

    }

    @Deprecated
    protected void onButton(VREventType type,VRInputId inputId) {
        if (vrOverlay == null) {
            return;
        }
        try {
            vrOverlay.onButtonEvent(type,inputId);
        } catch (Exception e) {
            Log.d(TAG,"onButtonEvent e = " + e);
        }
    }

    private void onTrigger(int inputId) {

    }

    private void onDisable(int inputId) {

    }

    @Deprecated
    protected void onButton(final VREventType type,final VRInputId inputId,final int deviceIndex) {
        if (mClientVersion >= mNewButtonEventVersion) {
            Log.d(TAG,"onButton() Newer than " + mNewButtonEventVersion + ", go newer method");
            return ;
        }
        if (vrOverlay == null) {
            return ;
        }
        int newType =  VRTypes.getNewEventType(type.getValue());

        try {
            vrOverlay.onButtonEvent(newType,inputId.getValue(),deviceIndex);
        } catch (Exception e) {
            Log.d(TAG,"onButtonEvent e = " + e);
        }
    }

    /**
     * Mirror image of the deprecated overload: it forwards only when mClientVersion is at least
     * 2099004. With a client version of 0, for example after a pause, it logs and returns.
     */
    protected void onButton(final int type,final int inputId,final int deviceIndex) {
        Log.d(TAG,"onButton vrOverlay = " + vrOverlay + " mServiceName = " + mServiceName +
              " type = "+type+" inputId = "+inputId +" deviceIndex = "+deviceIndex);
        if (mClientVersion < mNewButtonEventVersion) {
            Log.d(TAG,"onButton() Older than " + mNewButtonEventVersion + ", go older method");
            return ;
        }
        if (vrOverlay == null) {
            return ;
        }
        try {
            vrOverlay.onButtonEvent(type,inputId,deviceIndex);
        } catch (Exception e) {
            Log.d(TAG,"onButtonEvent e = " + e);
        }
    }

    /**
     * Forwards ray coordinates and device index to the overlay with no version gate. Overlay
     * exceptions are logged and swallowed.
     */
    protected void onRayEvent(final int type,final float x,final float y,final int deviceIndex) {
        if (vrOverlay == null) {
            return ;
        }
        try {
            vrOverlay.onRayEvent(type,x,y,deviceIndex);
        } catch (Exception e) {
            Log.d(TAG,"onRayEvent e = " + e);
        }
    }
    protected void onTrackingModeChanged(int mode){

    }
    /**
     * Starts at the system default. getClientInfo overwrites it on each resume and
     * onInteractionModeChange overwrites it on remote notification.
     */
    protected int mInteractionMode = VROverlay.MODE_TYPE_SYSTEMDEFAULT;
    protected void onInteractionModeChange(final int mode) {
        Log.d(TAG,"onInteractionModeChange(), mode = " + mode);
        mInteractionMode = mode;
    }

    /**
     * Starts as the timeout trigger type and is updated the same way as mInteractionMode.
     */
    protected int mGazeTriggerType = VROverlay.TRIGGER_TYPE_TIMEOUT;
    protected void onGazeTriggerChange(final int mode) {
        Log.d(TAG,"onGazeTriggerChange(), mode = " + mode);
        mGazeTriggerType = mode;
    }

    protected void onServerShow() {
        Log.d(TAG,"onServerShow()");
    }

    protected void onServerHide() {
        Log.d(TAG,"onServerHide()");
    }

    /**
     * Resets the status to ON_UNKNOWN first, so it stays unknown when there is no manager or the
     * query throws. It does not run any lifecycle hook, even if the refreshed status is a pause or
     * destroy.
     */
    protected void onPreDrawError(final VROverlayError error) {
        Log.d(TAG,"onPreDrawError() mServiceName = " + mServiceName + ",  onPreDrawError() error =" + error);
        vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
        if (mServiceManager != null) {
            try {
                vrActivityStatus = mServiceManager.getVRActivityStatus();
            } catch (Exception e) {
                Log.d(TAG,"onPreDrawError() e = " + e);
            }

        }
        Log.d(TAG,"onPreDrawError() mServiceName = " + mServiceName + ", vrActivityStatus =" + vrActivityStatus);

    }

    /**
     * Client version at or above which button events go through the int overload of onButton
     * instead of the deprecated one.
     */
    private int mNewButtonEventVersion = 2099004;
    /**
     * Filled in onCreate. Before that, 0 would make drawViewOnCanvas apply its reflection step.
     */
    private int mTargetSdkVersion = 0;
    /**
     * 0 until getClientInfo or getClientVersion2 reads it from the manager. onVROverlayPause
     * resets it to 0.
     */
    protected int mClientVersion = 0;

    /**
     * Returns with nothing changed when no activity callback can be obtained. Otherwise the modes
     * are reset to defaults before the remote reads, which stop at the first exception. Example:
     * if getInteractionMode succeeds and getGazeTriggerType throws, the interaction mode keeps its
     * remote value, the gaze trigger stays at the timeout default, and mClientVersion keeps its
     * previous value.
     */
    private void getClientInfo() {
        IVROverlayActivityCallback iCallBack = getActivityCallback(mServiceManager);
        if (iCallBack == null) {
            return;
        }
        if (mServiceManager == null) {
            return;
        }
        mSingleton.mInteractionMode = VROverlay.MODE_TYPE_SYSTEMDEFAULT;
        mSingleton.mGazeTriggerType = VROverlay.TRIGGER_TYPE_TIMEOUT;
        try {
            mSingleton.mInteractionMode = mServiceManager.getInteractionMode();
            mSingleton.mGazeTriggerType = mServiceManager.getGazeTriggerType();
            mSingleton.mClientVersion = mServiceManager.getClientVersion();
            Log.i(TAG,"getClientInfo() mServiceName = " + mServiceName + " mClientVersion = " + mSingleton.mClientVersion
                  + " mInteractionMode = " + mSingleton.mInteractionMode + " mSingleton.mGazeTriggerType = " +
                  mSingleton.mGazeTriggerType);
        } catch (Exception e) {
            Log.d(TAG,"getClientInfo, e = " + e);
        }
    }

    /**
     * Returns 0 when there is no manager. If the remote read fails it returns the cached
     * mClientVersion, which may still be from an earlier resume or be 0 after a pause.
     */
    public int getClientVersion2() {
        if (mServiceManager == null) {
            return 0;
        }
        try {
            mSingleton.mClientVersion = mServiceManager.getClientVersion();
            Log.i(TAG,"getClientVersion() mServiceName = " + mServiceName + " mClientVersion = " + mSingleton.mClientVersion
                  );
        } catch (Exception e) {
            Log.d(TAG,"getClientVersion, e = " + e);
        }
        return mSingleton.mClientVersion;
    }

    /**
     * On failure mTrackingMode keeps its last value, which is the -99 initializer if it has never
     * been read.
     */
    private void getServerInfo() {
        if (mServiceManager == null) {
            return;
        }
        try {
            mTrackingMode = mServiceManager.getTrackingMode();
        } catch (Exception e) {
            Log.d(TAG,"getServerInfo() e = " + e);
        }
        Log.d(TAG,"getServerInfo() mTrackingMode = " + mTrackingMode);
    }
    /**
     * Index of the surface that drawViewOnSurface locks next. It flips between 0 and 1 only after
     * a successful post.
     */
    int mSurfaceIndex = 0;
    /**
     * The -99 initializer marks a tracking mode not yet read from the manager.
     * onTrackingModeChanged also updates it.
     */
    private int mTrackingMode = -99;

    protected int getTrackingMode() {
        return mTrackingMode;
    }

    /**
     * A null params or overlay type returns null and leaves the current overlay alone. A missing
     * overlay is created through the factory, and one of a different type is torn down and
     * replaced. In every case the resulting instance then has its view released and its remote
     * overlay regenerated. Example: two calls with the same type reuse one object but each
     * produces a fresh overlay id. The stored tracker policies are then resent for that new id.
     */
    protected VROverlay getVROverlay(final VROverlayParams params) {
        Log.d(TAG,"getVROverlay() mServiceName =  " + mServiceName);
        if (params == null) {
            return null;
        }
        if (params.getVROverlayType() == null) {
            return null;
        }

        if (vrOverlay == null) {
            Log.d(TAG,"getVROverlay() new type");
            vrOverlay = VROverlayFactory.getOverlay(params,mServiceManager,mSingleton);
        } else if (vrOverlay.getParams().getVROverlayType().getType() != params.getVROverlayType().getType()) {
            Log.d(TAG,"getVROverlay() type changed");
            vrOverlay.removeWindowManagerView();
            vrOverlay.releaseView(true);
            // The pass-through overlay id is kept across regeneration, and only other ids are
            // deleted remotely.
            if (vrOverlay.overlayId != mPassthroguhOverlayId) {
                vrOverlay.delOverlay();
            }
            vrOverlay = VROverlayFactory.getOverlay(params,mServiceManager,mSingleton);
        }

        // This block also runs for an instance just made by the factory, so a new overlay goes
        // through remove, release and delete before genOverlay too.
        if (vrOverlay != null) {
            Log.d(TAG,"getVROverlay() using older instance");
            vrOverlay.removeWindowManagerView();
            vrOverlay.releaseView(true);
            if (vrOverlay.overlayId != mPassthroguhOverlayId) {
                vrOverlay.delOverlay();
            }
            vrOverlay.genOverlay();
            Log.d(TAG,"getVROverlay() genOverlay =  " + vrOverlay.getOverlayId());
            vrOverlay.setOverlayFlags(params.getVROverlayFlags().getFlags());
            setTrackerPoliciesToClient(mTrackerPolicies);
        }
        Log.d(TAG,"getVROverlay() vrOverlay =  " + vrOverlay);
        return vrOverlay;
    }

    protected VROverlay getVROverlay() {
        return vrOverlay;
    }

    /**
     * Needs the manager, an overlay and an overlay id other than -1. Any failing precondition is
     * logged and the call is skipped. Remote errors are logged and not returned.
     */
    protected void setPriority(int priority) {
        Log.d(TAG,"setPriority()");
        if(mServiceManager == null){
            Log.e(TAG,"setPriority() mServiceManager is null");
            return;
        }
        if(vrOverlay == null){
            Log.e(TAG,"setPriority() vrOverlay is null");
            return;
        }
        if (vrOverlay.overlayId == -1) {
            Log.w(TAG,"setPriority() overlay id is invalid");
            return;
        }
        try {
            Log.d(TAG,"setPriority() mServiceName = " + mServiceName + " priority = " + priority);
            mServiceManager.setPriority(vrOverlay.overlayId,priority);
        } catch (Exception e) {
            Log.e(TAG,"setPriority() e = " + e);
        }
    }

    /**
     * Unlike setPriority there is no -1 id check, so the controller index is sent for whatever id
     * the overlay currently holds.
     */
    protected void setFocusedController(int controllerIdx) {
        Log.d(TAG,"setFocusedController()");
        if(mServiceManager == null){
            Log.e(TAG,"setFocusedController() mServiceManager is null");
            return;
        }
        if(vrOverlay == null){
            Log.e(TAG,"setFocusedController() vrOverlay is null");
            return;
        }
        try {
            Log.d(TAG,"setFocusedController() mServiceName = " + mServiceName + " controllerIdx = " + controllerIdx);
            mServiceManager.setFocusedController(vrOverlay.overlayId, controllerIdx);
        } catch (Exception e) {
            Log.e(TAG,"setFocusedController() e = " + e);
        }
    }

    /**
     * No null check on the manager. Any failure, a missing manager included, falls into the catch
     * and is only logged.
     */
    protected void registerPassThroughCallback(IVRPassThroughOverlayApi iPassThroughApi) {
        try {
            Log.d(TAG, "registerPassThroughCallback() api = " + iPassThroughApi);
            mServiceManager.registerPassThroughCallback(iPassThroughApi);
        } catch (Exception e) {
            Log.e(TAG,"registerPassThroughCallback() e = " + e);
        }
    }

    /**
     * Returns surfaces only when the overlay holds the pass-through id. For any other id it
     * returns null, which callers take as the bitmap path. The first call fetches and caches
     * surfaces on the overlay. Later calls return the cached array without fetching again and
     * without resizing, even if width and height change.
     */
    protected Surface[] getClientSurfaces(int width, int height) {
        try {
            if (mServiceManager != null && vrOverlay != null) {
                if (vrOverlay.overlayId != mPassthroguhOverlayId) {
                    return null;
                }
                if (vrOverlay.mOverlaySurface == null) {
                    vrOverlay.mOverlaySurface = mServiceManager.getOverlaySurface(vrOverlay.overlayId);
                    // An empty array is turned into null, so later checks only need to test for
                    // null to choose the bitmap path.
                    if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length == 0) {
                        vrOverlay.mOverlaySurface = null;
                    }
                    // The size is pushed only for a pair of surfaces, which matches the two-buffer
                    // alternation in drawViewOnSurface.
                    if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length == 2) {
                        mServiceManager.setOverlaySurfaceSize(vrOverlay.overlayId,width,height);
                    }
                }
                if (vrOverlay.mOverlaySurface != null) {
                    Log.d(TAG,"getClientSurface() Using EGLImage, vrOverlay.mOverlaySurface.length = " + vrOverlay.mOverlaySurface.length);
                } else {
                    Log.d(TAG,"getClientSurface() Using Bitmap");
                }
                return vrOverlay.mOverlaySurface;
            }
        } catch (RemoteException e) {
            Log.d(TAG,"getClientSurface() e = " + e);
            return null;
        }

        return null;
    }

    /**
     * Like the two-argument version, but it fetches again on every call and discards any cached
     * array. The source is the activity callback when isClientProcess is true and the manager
     * otherwise. If that source is unavailable, the previously cached array is kept and returned.
     */
    protected Surface[] getClientSurfaces(int width, int height,boolean isClientProcess) {
        try {
            if (vrOverlay != null) {
                if (vrOverlay.overlayId != mPassthroguhOverlayId) {
                    return null;
                }

                if (isClientProcess) {
                    IVROverlayActivityCallback iOverlayActivityCallback = (mServiceManager != null) ? mServiceManager.getActivityCallback() : null;
                    if (iOverlayActivityCallback != null) {
                        vrOverlay.mOverlaySurface = iOverlayActivityCallback.getOverlaySurface(vrOverlay.overlayId);
                        if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length == 2) {
                            iOverlayActivityCallback.setOverlaySurfaceSize(vrOverlay.overlayId,width,height);
                        }
                    }
                } else {

                    if (mServiceManager != null) {
                        vrOverlay.mOverlaySurface = mServiceManager.getOverlaySurface(vrOverlay.overlayId);
                        if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length == 2) {
                            mServiceManager.setOverlaySurfaceSize(vrOverlay.overlayId,width,height);
                        }
                    }
                }

                if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length == 0) {
                    vrOverlay.mOverlaySurface = null;
                }

                if (vrOverlay.mOverlaySurface != null) {
                    Log.d(TAG,"getClientSurface() Using EGLImage, vrOverlay.mOverlaySurface.length = " + vrOverlay.mOverlaySurface.length);
                } else {
                    Log.d(TAG,"getClientSurface() Using Bitmap");
                }
                return vrOverlay.mOverlaySurface;
            }
        } catch (RemoteException e) {
            Log.d(TAG,"getClientSurface() e = " + e);
            return null;
        }

        return null;
    }

    /**
     * Releases and nulls each local Surface first, then asks the activity callback to drop its
     * copy for this overlay id.
     */
    protected void removeClientSurface() {
        if (vrOverlay == null) {
            return;
        }
        // Release
        try {
            if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length > 0) {
                for (int i = 0;i < vrOverlay.mOverlaySurface.length;++i) {
                    vrOverlay.mOverlaySurface[i].release();
                    vrOverlay.mOverlaySurface[i] = null;
                }
                vrOverlay.mOverlaySurface = null;
            }
            IVROverlayActivityCallback iOverlayActivityCallback = mServiceManager.getActivityCallback();
            if (iOverlayActivityCallback != null) {
                iOverlayActivityCallback.removeOverlaySurface(vrOverlay.overlayId);
            }
        } catch (Exception e) {
            Log.d(TAG,"removeClientSurface() e = " + e);
        }
        // Cleared again outside the try, so the overlay holds no surfaces even if a remote step
        // above threw.
        vrOverlay.mOverlaySurface = null;
    }

    /**
     * Same local release as removeClientSurface. The remote removal goes to the activity callback
     * when isClientProcess is true and to the manager otherwise.
     */
    protected void removeClientSurface(boolean isClientProcess) {
        if (vrOverlay == null) {
            return;
        }
        // Release
        try {
            if (vrOverlay.mOverlaySurface != null && vrOverlay.mOverlaySurface.length > 0) {
                for (int i = 0;i < vrOverlay.mOverlaySurface.length;++i) {
                    vrOverlay.mOverlaySurface[i].release();
                    vrOverlay.mOverlaySurface[i] = null;
                }
                vrOverlay.mOverlaySurface = null;
            }

            if (isClientProcess) {
                IVROverlayActivityCallback iOverlayActivityCallback = mServiceManager.getActivityCallback();
                if (iOverlayActivityCallback != null) {
                    iOverlayActivityCallback.removeOverlaySurface(vrOverlay.overlayId);
                }
            } else {
                if (mServiceManager != null) {
                    mServiceManager.removeOverlaySurface(vrOverlay.overlayId);
                }
            }
        } catch (Exception e) {
            Log.d(TAG,"removeClientSurface() e = " + e);
        }
        vrOverlay.mOverlaySurface = null;
    }

    /**
     * Builds the id, action and data bundle that setParameter forwards, using action 3 and the
     * given status. The returned error is discarded. A current vrOverlay is required because its
     * id is read directly.
     */
    protected void setStatusToClient(final int status) {
        Log.d(TAG,"setStatusToClient() +++ status = " + status);
        Bundle bundle = new Bundle();
        bundle.putInt("id", vrOverlay.overlayId);
        bundle.putInt("action",  3);
        bundle.putInt("data",  status);
        setParameter(bundle);
        Log.d(TAG,"setStatusToClient() ---");
    }

    /**
     * Kept so that getVROverlay can resend the policies after it regenerates the overlay id.
     */
    private ArrayList<VROverlayTrackerPolicy> mTrackerPolicies = null;

    /**
     * set tracker policies to client
     */
    public void setTrackerPoliciesToClient(ArrayList<VROverlayTrackerPolicy> iTrackerPolicies) {
        Log.d(TAG,"setTrackerPoliciesToClient() +++");
        // Stored even when no overlay exists yet, so the next getVROverlay call delivers it.
        mTrackerPolicies = iTrackerPolicies;
        if(mTrackerPolicies != null && vrOverlay != null) {
            Log.d(TAG,"setTrackerPoliciesToClient() : mTrackerPolicies.size() : " + mTrackerPolicies.size());
            Bundle bundle = new Bundle();
            bundle.putInt("id", vrOverlay.overlayId);
            bundle.putInt("action",  VROverlayParameter.ACTION_SET_TRACKER_POLICY);
            // If JSON conversion fails, the parameter is still sent with an empty string as its
            // data.
            try{
                bundle.putString("data",  VROverlayTrackerPolicy.convertArrayListToJson(mTrackerPolicies));
            }catch (Exception e){
                Log.e(TAG,"exception : " + e.toString());
                bundle.putString("data","");
            }
            setParameter(bundle);
        } else{
            if(vrOverlay == null){
                Log.w(TAG,"set tracker policies at vrOverlay is null.");
            }
            if(mTrackerPolicies == null){
                Log.d(TAG,"set tracker policies null.");
            }
        }
        Log.d(TAG,"setTrackerPoliciesToClient() ---");
    }

    /**
     * Defaults to OverlayUnavailable, which is returned both when there is no manager and when the
     * remote call throws.
     */
    private VROverlayError setParameter(Bundle bundle) {
        VROverlayError iError = VROverlayError.OverlayUnavailable;
        try {
            if (mServiceManager != null) {
                iError = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG,"setParameter() e = " + e);
        }
        return iError;
    }

    /**
     * A tracking sample counts as valid only with a non-null position and orientation. The
     * velocity and acceleration vectors are not checked.
     */
    private boolean checkMotionTrackingValid(MotionTracking iMotionTracking) {
        if (iMotionTracking == null) {
            return false;
        }
        if (iMotionTracking.getPosition() == null) {
            return false;
        }
        if (iMotionTracking.getOrientation() == null) {
            return false;
        }
        return true;
    }

    private float[] vector3ToFloatArray(Vector3 v) {
        if (v == null) {
            // A missing vector becomes a zero vector, so the packed pose array keeps its fixed
            // layout.
            return new float[]{ 0.0f,0.0f,0.0f };
        }
        return new float[]{ v.getX(),v.getY(),v.getZ() };
    }

    private float[] quaternionToFloatArray(Quaternion q) {
        if (q == null) {
            // A missing orientation becomes the identity quaternion, with x, y and z at 0 and w at
            // 1, which means no rotation.
            return new float[]{ 0.0f,0.0f,0.0f,1.0f };
        }
        return new float[] { q.getX(),q.getY(),q.getZ(),q.getW() };
    }

    /**
     * Packs the sample into a flat float array of 19 values: 3 position, 4 quaternion (x, y, z,
     * w), and 3 each for linear velocity, angular velocity, linear acceleration and angular
     * acceleration. The timestamp goes under data2. The result of setParameter is ignored, and any
     * exception is logged.
     */
    protected void sendPoseToClient(MotionTracking iMotionTracking) {
        if (mServiceManager == null || iMotionTracking == null) {
            Log.w(TAG,"sendPoseToClient() mServiceManager or motionTracking is null!");
            return;
        }

        try {
            float[] pos = vector3ToFloatArray(iMotionTracking.getPosition());
            float[] quat = quaternionToFloatArray(iMotionTracking.getOrientation());
            float[] linearVel = vector3ToFloatArray(iMotionTracking.getLinearVelocity());
            float[] angularVel = vector3ToFloatArray(iMotionTracking.getAngularVelocity());
            float[] linearAcc = vector3ToFloatArray(iMotionTracking.getLinearAcceleration());
            float[] angularAcc = vector3ToFloatArray(iMotionTracking.getAngularAcceleration());
            float[] values = new float[] {
                                          pos[0],pos[1],pos[2],
                                          quat[0],quat[1],quat[2],quat[3],
                                          linearVel[0],linearVel[1],linearVel[2],
                                          angularVel[0],angularVel[1],angularVel[2],
                                          linearAcc[0],linearAcc[1],linearAcc[2],
                                          angularAcc[0],angularAcc[1],angularAcc[2]
                                         };
            Bundle bundle = new Bundle();
            bundle.putInt("id", vrOverlay.overlayId);
            bundle.putInt("action", VROverlayParameter.ACTION_SET_HMD_POSE);
            bundle.putFloatArray("data", values);
            bundle.putLong("data2",iMotionTracking.getTimestamp());
            mServiceManager.setParameter(bundle);
        } catch (Exception e) {
            Log.d(TAG,"sendPoseToClient() e = " + e);
        }

    }

    /**
     * The request bundle carries only the action. It returns the float array under the result key,
     * or null when there is no manager, the reply is null or the remote call fails.
     */
    protected float[] getClippingPlaneBoundary() {
        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", VROverlayParameter.ACTION_GET_CLIPPING_PLANE_BOUNDARY);
                Bundle result =  mServiceManager.getParameter(bundle);
                Log.d(TAG,"getClippingPlaneBoundary() bundle = " + bundle);
                Log.d(TAG,"getClippingPlaneBoundary() result = " + result);
                if (result != null) {
                    return result.getFloatArray("result");
                }
            }
        } catch (RemoteException e) {
            Log.d(TAG,"getClippingPlaneBoundary() e = " + e);
        }
        return null;
    }

    /**
     * Returns RequestFailed when no activity callback can be obtained or the call throws.
     * Otherwise it returns the activity's own result.
     */
    protected VROverlayError triggerRecenter() {
        VROverlayError iError = VROverlayError.RequestFailed;
        IVROverlayActivityCallback iOverlayActivityCallback = getActivityCallback(mServiceManager);
        if (iOverlayActivityCallback == null) {
            return iError;
        }

        try {
            iError = iOverlayActivityCallback.triggerRecenter();
        } catch (Exception e) {
            Log.d(TAG,"triggerRecenter() e = " + e);
        }
        return iError;
    }

    /**
     * Requires an overlay and an activity callback, and returns RequestFailed if either is missing
     * or the call throws.
     */
    protected VROverlayError setShowShadow(boolean showShadow) {
        Log.d(TAG,"setShowShadow");
        VROverlayError iError = VROverlayError.RequestFailed;
        if (vrOverlay == null) {
            return iError;
        }

        IVROverlayActivityCallback iOverlayActivityCallback = getActivityCallback(mServiceManager);
        if (iOverlayActivityCallback == null) {
            return iError;
        }

        try {
            iError = iOverlayActivityCallback.setShowShadow(vrOverlay.overlayId,showShadow);
        } catch (Exception e) {
            Log.d(TAG,"setShowShadow() e = " + e);
        }
        return iError;
    }

    /**
     * Uses the handler set through setTaskHandler. Without one, a new CustomizeHandler is built
     * for every call.
     */
    protected void runOnUiThreadAsync(final Runnable runnable) {
        if (mCustomizeHandler != null) {
            mCustomizeHandler.runOnThreadAsync(runnable);
        } else {
            new CustomizeHandler().runOnThreadAsync(runnable);
        }
    }
    protected void runOnUiThreadImmediateAsync(final Runnable runnable) {
        if (mCustomizeHandler != null) {
            mCustomizeHandler.runOnUiThreadImmediateAsync(runnable);
        } else {
            new CustomizeHandler().runOnUiThreadImmediateAsync(runnable);
        }
    }
    protected void runOnUiThreadAsync(final Runnable runnable,long delayTime) {
        if (mCustomizeHandler != null) {
            mCustomizeHandler.runOnThreadAsync(runnable,delayTime);
        } else {
            new CustomizeHandler().runOnThreadAsync(runnable,delayTime);
        }
    }

    /**
     * Same handler choice as the async helpers. The event callback uses this for input and mode
     * events and the async form for lifecycle events.
     */
    protected void runOnUiThreadSync(final Runnable runnable) {
        if (mCustomizeHandler != null) {
            mCustomizeHandler.runOnThreadSync(runnable);
        } else {
            new CustomizeHandler().runOnThreadSync(runnable);
        }
    }

    /**
     * Runs a collection, then pending finalizers, then another collection, so objects freed only
     * after their finalizers run can be reclaimed in the second pass.
     */
    void forceGCBitmaps() {
        System.gc();
        System.runFinalization();
        System.gc();
    }

    /**
     * For apps targeting below API 28, it sets the View's private mAttachInfo.mIgnoreDirtyState
     * flag by reflection before drawing. A reflection failure is logged and drawing goes ahead.
     * The view is laid out at its measured size at the origin. Once both arguments are non-null
     * the result is always None, even if draw throws.
     */
    private VROverlayError drawViewOnCanvas(final View view,final Canvas canvas) {
        if (view == null || canvas == null) {
            return VROverlayError.InvalidView;
        }
        if (mTargetSdkVersion < Build.VERSION_CODES.P) {
            try {
                Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                attachInfoField.setAccessible(true);
                Object attachInfo = attachInfoField.get(view);
                if (attachInfo != null) {
                    Field mIgnoreDirtyStateField = attachInfo.getClass().getDeclaredField("mIgnoreDirtyState");
                    mIgnoreDirtyStateField.setAccessible(true);
                    mIgnoreDirtyStateField.setBoolean(attachInfo, true);
                }
            } catch (Exception e) {
                Log.d(TAG,"drawViewOnCanvas() e = " + e);
            }
        }
        try {
            view.layout(0,0,view.getMeasuredWidth(),view.getMeasuredHeight());
            view.draw(canvas);
        } catch (Exception e) {
            Log.d(TAG,"drawViewOnCanvas() view.draw e = " + e);
        }
        return VROverlayError.None;
    }

    /**
     * Measures the view at its natural size with unspecified specs and rejects it only when both
     * dimensions are non-positive. It locks the whole current surface, clears it to transparent,
     * draws, and posts. Example: with mSurfaceIndex 0, surface 0 is drawn and the index becomes 1,
     * so the next frame goes to surface 1. A failed lock or post returns InvalidView without
     * flipping the index.
     */
    private VROverlayError drawViewOnSurface(final View view) {
        if (view == null || vrOverlay == null) {
            return VROverlayError.InvalidView;
        }
        if (vrOverlay.mOverlaySurface == null) {
            return VROverlayError.InvalidView;
        }
        view.measure(
                     View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                     View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED)
        );
        if (view.getMeasuredWidth() <= 0 && view.getMeasuredHeight() <= 0) {
            return VROverlayError.InvalidView;
        }
        Canvas canvas = null;
        try {
            canvas = vrOverlay.mOverlaySurface[mSurfaceIndex].lockCanvas(null);
        } catch (Exception e) {
            Log.w(TAG,"drawViewOnSurface() lockCanvas e = " + e);
            return VROverlayError.InvalidView;
        }
        canvas.drawColor(0,PorterDuff.Mode.CLEAR);
        final VROverlayError err = drawViewOnCanvas(view,canvas);
        if (err != VROverlayError.None) {
            return err;
        }
        try {
            vrOverlay.mOverlaySurface[mSurfaceIndex].unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            Log.w(TAG,"drawViewOnSurface() unlockCanvasAndPost e = " + e);
            return VROverlayError.InvalidView;
        }
        // Alternate between the two surfaces.
        mSurfaceIndex = (mSurfaceIndex == 0) ? 1 : 0;
        return err;
    }

    /**
     * Unlike the surface path, a non-positive width or height is enough to reject the view. The
     * bitmap is sized to the measured view in ARGB_8888. For example, a 400 by 200 view takes 400
     * x 200 x 4 = 320000 bytes. Running out of memory forces collection and returns null.
     */
    Bitmap getViewBitmap(final View view) {
        view.measure(
                     View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                     View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED)
        );
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Log.d(TAG,"getViewBitmap() createBitmap() e =  " + e);
            forceGCBitmaps();
            return null;
        }
        final VROverlayError err = drawViewOnCanvas(view,new Canvas(bitmap));
        if (err != VROverlayError.None) {
            bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns null both for a missing manager and for a failed remote query, so callers need only
     * one null check.
     */
    IVROverlayActivityCallback getActivityCallback(IVROverlayServiceManager iServiceMgr) {
        if (iServiceMgr == null) {
            Log.d(TAG,"getActivityCallback() serviceManager = null.");
            return null;
        }

        IVROverlayActivityCallback iOverlayActivityCallback = null;
        try {
            iOverlayActivityCallback = iServiceMgr.getActivityCallback();
        } catch (Exception e) {
            Log.d(TAG,"getActivityCallback() e = " + e);
        }
        return iOverlayActivityCallback;
    }

    void notifyVRActivityDied(Exception e) {
        // Maps the exception to an error type and reports death only if the mapping gives
        // DeadObjectException.
        notifyVRActivityDied(handleRemoteException(e));
    }

    /**
     * Only DeadObjectException prompts the manager to drop the activity callback. Every other
     * error type is ignored here.
     */
    void notifyVRActivityDied(VROverlayError iErrorType) {
        if (mServiceManager == null) {
            Log.d(TAG,"notifyVRActivityDied() serviceManager is null.");
            return;
        }
        if (iErrorType != VROverlayError.DeadObjectException) {
            return;
        }
        try {
            mServiceManager.notifyActivityCallbackDied();
        } catch (RemoteException e) {
            Log.d(TAG,"notifyVRActivityDied() e = " + e);
        }
    }

    /**
     * Any exception that is not a DeadObjectException, including non-remote ones, maps to the
     * generic RemoteException error.
     */
    VROverlayError handleRemoteException(Exception e) {
        VROverlayError iErrorType = VROverlayError.RemoteException;
        if (e instanceof DeadObjectException) {
            iErrorType = VROverlayError.DeadObjectException;
        }
        return iErrorType;
    }

    /**
     * Polls isLowMemory up to mWaitTime times with a sleep of about 1 ms between polls. Example
     * with the default 15: a second poll reporting false returns None, while low memory on all 15
     * polls returns OnLowMemory after about 15 ms. A remote failure returns the mapped error at
     * once and may report the activity dead.
     */
    VROverlayError checkLowMemory(IVROverlayActivityCallback iOverlayActivityCallback) {
        VROverlayError iErrorType = VROverlayError.None;

        boolean isLowMem = true;
        for (int i = 0;i < mWaitTime;++i) {
            try {
                isLowMem = iOverlayActivityCallback.isLowMemory();
            } catch (Exception e) {
                Log.d(TAG,"IVROverlayActivityCallback isLowMemory() e = " + e);
                iErrorType = handleRemoteException(e);
                notifyVRActivityDied(iErrorType);
                return iErrorType;
            }
            if (!isLowMem) {
                break;
            }
            try {
                Thread.currentThread().sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG,"IVROverlayActivityCallback checkLowMemory() e = " + e);
            }

        }
        return (isLowMem) ? VROverlayError.OnLowMemory : VROverlayError.None;
    }

    /**
     * Checks only once. If the activity is not resumed it sleeps a single mWaitTime interval in
     * milliseconds and does not check again. Callers follow with isCurrentVRActivityDied instead.
     */
    void checkAndWaitActivityResumed(IVROverlayActivityCallback iOverlayActivityCallback) {
        if (!checkActivityResumed(iOverlayActivityCallback)) {

            try {
                Thread.currentThread().sleep(mWaitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    VROverlayError checkAndWaitBitmapUsage() {
        return mBmpUsage.checkAndWaitBitmapUsage();
    }

    enum MethodType {
        UI_Thread,
        Multi_Thread,
    }

    /**
     * Always UI_Thread whatever callback is passed, so the Multi_Thread branch in sendViewBitmap
     * runs only if this is overridden.
     */
    MethodType getMethodType(final IVROverlayActivityCallback iOverlayActivityCallback) {
        return MethodType.UI_Thread;
    }

    /**
     * A dead activity or missing manager gives DeadObjectException and leaves the queue alone. A
     * destroyed activity clears the queued asynchronous errors and gives OverlayUnavailable. A
     * failed query is mapped, and if it maps to DeadObjectException the activity is reported dead.
     */
    VROverlayError checkActivityDestroyed(final IVROverlayActivityCallback iOverlayActivityCallback,Queue<VROverlayError> queue) {
        VROverlayError iErrorType = VROverlayError.None;

        if (isCurrentVRActivityDied()) {
            iErrorType = VROverlayError.DeadObjectException;
            return iErrorType;
        }
        try {
            if (iOverlayActivityCallback.isActivityDestroyed()) {
                queue.clear();
                iErrorType = VROverlayError.OverlayUnavailable;
                Log.d(TAG,"it is ActivityDestroyed.");
                return iErrorType;
            }
        } catch (Exception e) {
            Log.d(TAG,"isActivityDestroyed() e = " + e);
            iErrorType = handleRemoteException(e);
            notifyVRActivityDied(iErrorType);
            return iErrorType;
        }

        return iErrorType;
    }

    private void connectOverlayServiceManager() {
        Log.d(TAG,"initService()");

        // The death listener is attached before bindService, so it is already in place when the
        // binding is established.
        mConnection = new VROverlayServiceManagerConnection();
        mConnection.setOnBinderDiedListener(mServiceManagerOnBinderDiedListener);
        boolean bound = mConnection.bindService();
        Log.d(TAG,"initService() bound =  " + bound);
    }

    private Bitmap createBitmap(int width,int height,Bitmap.Config config) {
        return mBmpUsage.createBitmap(width,height,config);
    }


    /**
     * Returns false without a remote call when the activity is considered dead, a missing manager
     * included, and false again if the query throws.
     */
    private boolean checkActivityResumed(final IVROverlayActivityCallback iOverlayActivityCallback) {
        if (!isCurrentVRActivityDied()) {
            try {
                return iOverlayActivityCallback.isActivityResumed();
            } catch (Exception e) {
                Log.d(TAG,"isActivityResumed() e = " + e);
                notifyVRActivityDied(handleRemoteException(e));
            }
        }

        return false;
    }

    /**
     * Gates run in order: resumed wait, death check, bitmap budget, queue depth, low memory, and
     * destruction. The first gate that reports an error decides the result. Low memory is polled
     * only when the activity is not busy, because of the else-if. With the default 15 ms, the
     * worst case waits about 15 ms for resume plus the bitmap wait plus up to 15 polls each for
     * busy and for low memory.
     */
    VROverlayError isClientReady(IVROverlayActivityCallback iOverlayActivityCallback) {
        VROverlayError iError = VROverlayError.None;
        if (iOverlayActivityCallback == null) {
            // No callback: return immediately without waiting.
            return VROverlayError.OverlayUnavailable;
        }
        // Check if activity is resumed.
        checkAndWaitActivityResumed(iOverlayActivityCallback);

        if (isCurrentVRActivityDied()) {
            iError = VROverlayError.DeadObjectException;
            return iError;
        }
        // Check bitmap usage, busy state and low memory.
        iError = checkAndWaitBitmapUsage();
        if (iError.hasErrors()) {
            return iError;
        }

        if (checkAndWaitVRActivityIsBusy(iOverlayActivityCallback)) {
            iError = VROverlayError.ServerBusy;

        } else if (VROverlayError.OnLowMemory == checkLowMemory(iOverlayActivityCallback)) {
            iError = VROverlayError.OnLowMemory;
            Log.d(TAG,"VROverlayError.OnLowMemory. It is low memory on VRActivity.");
        }

        if (iError.hasErrors()) {
            return iError;
        }

        // check if activity destroyed.
        iError = checkActivityDestroyed(iOverlayActivityCallback,mErrorVRActQueue);
        if (iError.hasErrors()) {
        }

        return iError;
    }

    /**
     * Errors recorded by asynchronous draws in Multi_Thread mode. sendViewBitmap returns one per
     * call. A resume or a destroyed activity clears them.
     */
    private Queue<VROverlayError> mErrorVRActQueue = new LinkedList<VROverlayError>();

    /**
     * When the overlay holds client surfaces, the view is drawn straight into them and id is
     * unused. Otherwise it takes the bitmap path chosen by getMethodType. In UI_Thread mode the
     * bitmap is sent synchronously and always recycled afterwards. In Multi_Thread mode the send
     * is queued and this call returns None at once, so failures show up on a later call through
     * mErrorVRActQueue.
     */
    VROverlayError sendViewBitmap(final View view,final int id) {
        VROverlayError iError = VROverlayError.None;
        if (vrOverlay != null && vrOverlay.mOverlaySurface != null) {
            iError = drawViewOnSurface(view);
            if (iError != VROverlayError.None) {
                Log.e(TAG,"Got some errors in drawViewOnSurface() error = " + iError);
            }
            return iError;
        }

        final IVROverlayActivityCallback iOverlayActivityCallback = getActivityCallback(mServiceManager);
        MethodType iMethodType = getMethodType(iOverlayActivityCallback);
        switch (iMethodType) {
            // Any unlisted method type falls through to the synchronous UI_Thread path.
            default:
            case UI_Thread: {
                final Bitmap bitmap = getViewBitmap(view);
                if (bitmap == null) {
                    return VROverlayError.InvalidView;
                }
                try {
                    iError = checkActivityDestroyed(iOverlayActivityCallback,mErrorVRActQueue);
                    if (iError != null) {
                        if (!iError.hasErrors()) {
                            iError = iOverlayActivityCallback.drawBitmapToVRActivity(id,bitmap);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG,"sendViewBitmap() e = " + e);
                    iError = handleRemoteException(e);
                    notifyVRActivityDied(iError);
                }
                recycleBitmap(bitmap);
            }
            break;
            case Multi_Thread: {
                // Reports one queued failure from an earlier asynchronous draw instead of drawing.
                // Example: a DeadObjectException queued by the worker is returned by the next
                // call, and no bitmap is made.
                if (!mErrorVRActQueue.isEmpty()) {
                    return mErrorVRActQueue.poll();
                }
                final Bitmap bitmap = getViewBitmap(view);
                if (bitmap == null) {
                    return VROverlayError.InvalidView;
                }
                int serialNumber;
                try {
                    // The serial number is taken on the calling thread, so draws get numbers in
                    // submission order even when a pool runs them out of order.
                    serialNumber = iOverlayActivityCallback.getNextSerialNumber(id);
                } catch (Exception e) {
                    Log.d(TAG,"getNextSerialNumber(id=" + id + ") e = " + e);
                    iError = handleRemoteException(e);
                    recycleBitmap(bitmap);
                    notifyVRActivityDied(iError);
                    return iError;
                }

                // A serial number of -1 means the activity will not accept this overlay's frame.
                // The bitmap is returned to the budget at once.
                if (serialNumber == -1) {
                    recycleBitmap(bitmap);
                    return VROverlayError.OverlayUnavailable;
                }

                final Runnable iRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on an executor thread. It checks destruction again there, recycles
                        // the bitmap in every case, and queues any error for a later
                        // sendViewBitmap call to return.
                        VROverlayError iErrorType = checkActivityDestroyed(iOverlayActivityCallback,mErrorVRActQueue);
                        if (iErrorType != null) {
                            try {
                                if (!iErrorType.hasErrors()) {
                                    iErrorType = iOverlayActivityCallback.asyncDrawBitmapToVRActivity(id,bitmap,serialNumber);
                                }

                            } catch (Exception e) {
                                Log.d(TAG,"asyncDrawBitmapToVRActivity() e = " + e);
                                iErrorType = handleRemoteException(e);
                                notifyVRActivityDied(iErrorType);
                            }
                        }
                        recycleBitmap(bitmap);
                        if (iErrorType != null && iErrorType.hasErrors()) {
                            mErrorVRActQueue.add(iErrorType);
                        }
                    }
                };
                mExecutor.execute(iRunnable);
            }
            break;
        }

        return iError;
    }

    /**
     * The activity counts as busy while its queue holds 32 or more tasks. It polls up to mWaitTime
     * times about 1 ms apart. Example: counts of 40, 35 and then 20 return false on the third
     * poll. A remote failure stops the loop and leaves the result true, which callers read as
     * ServerBusy.
     */
    boolean checkAndWaitVRActivityIsBusy(IVROverlayActivityCallback iOverlayActivityCallback) {
        boolean isBusy = true;
        for (int i = 0;i < mWaitTime;++i) {
            int taskCount = 0;
            try {
                taskCount = iOverlayActivityCallback.getTaskCountInQueueVRActivity();
                Log.d(TAG,"getTaskCountInQueueVRActivity() taskCount = " + taskCount);
            } catch (Exception e) {
                Log.d(TAG,"getTaskCountInQueueVRActivity() e = " + e);
                notifyVRActivityDied(e);
                break;
            }
            if (taskCount < VRActivityMaxTaskCount) {
                isBusy = false;
                break;
            }

            try {
                Thread.currentThread().sleep(1);
            } catch (InterruptedException e) {
                Log.d(TAG,"checkAndWaitVRActivityIsBusy() e = " + e);
            }
        }
        return isBusy;
    }

    /**
     * Queue depth at or above which the VR activity counts as busy.
     */
    private final static int VRActivityMaxTaskCount = 32;

    boolean isDestroyed() {
        return mServiceDestroyed;
    }

    private void recycleBitmap(Bitmap bmp) {
        mBmpUsage.recycleBitmap(bmp);
    }

    /**
     * A missing manager or a failed query both count as a dead activity, so the callers stop
     * before making calls on the activity callback.
     */
    private boolean isCurrentVRActivityDied() {
        if (mServiceManager == null) {
            Log.d(TAG,"isCurrentVRActivityDied() serviceManager is null.");
            return true;
        }
        boolean isDied = true;
        try {
            isDied = mServiceManager.isCurrentVRActivityDied();
        } catch (RemoteException e) {
            Log.d(TAG,"isCurrentVRActivityDied() e = " + e);
        }
        return isDied;
    }

    /**
     * Bounds, in milliseconds, for mWaitTime: 15 is the floor setWaitTime applies and 120 is the
     * stated maximum.
     */
    private final static int DefaultWaitTime = 15;
    private final static int MaxWaitTime = 120;

    /**
     * Clamps the count to the range 1 to 5. For example, 0 gives 1, 3 gives 3 and 9 gives 5. It
     * takes effect only if called before onCreate builds the executor, because mThreadCount is
     * read only there.
     */
    private void setThreadCount(int iCount) {
        if (iCount >= mThreadCount_Limit) {
            mThreadCount = mThreadCount_Limit;
        } else {
            mThreadCount = (iCount <= 1) ? 1 : iCount;
        }
    }

    /**
     * mWaitTime is floored at DefaultWaitTime: 10 becomes 15 and 40 stays 40. The unfloored value
     * is passed on to mBmpUsage.
     */
    private void setWaitTime(int iMilliseconds) {
        if (iMilliseconds > MaxWaitTime) {
            new RuntimeException("The max value(>" + MaxWaitTime + ") of WaitTime is invalid.");
        }
        mWaitTime = (iMilliseconds > DefaultWaitTime) ? iMilliseconds : DefaultWaitTime;
        mBmpUsage.setWaitTimeWhenLowMemory(iMilliseconds);
    }

    /**
     * Turns on fade-out in the VR activity, reads its duration in milliseconds, and posts the
     * runnable after that delay. It uses a Handler built on the calling thread, which must
     * therefore have a Looper. If there is no callback or getFadeOutDuration throws, the 1 ms
     * default is used.
     */
    public void doVRStartActivity(Runnable iRunnable) {
        VROverlayError iError = VROverlayError.RequestFailed;
        int iFadeOutDuration = 1; // set default value 1 ms for no need delay.
        final IVROverlayActivityCallback iOverlayActivityCallback = getActivityCallback(mServiceManager);
        if (iOverlayActivityCallback == null) {
            Log.v(TAG,"[FadeOut] call back is NULL");
        } else {
            try{
                iOverlayActivityCallback.setFadeOutEnable(1);
                iFadeOutDuration = iOverlayActivityCallback.getFadeOutDuration();
            } catch (Exception e) {
                Log.v(TAG,"[FadeOut] get fade out duration Error");
            }
        }

        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(iRunnable,iFadeOutDuration);
    }

    /**
     * Binder stub that the manager calls on its binder threads. Lifecycle events are posted
     * asynchronously and check isDestroyed only when they run. Input and mode events check
     * isDestroyed first and are then run through the synchronous helper.
     */
    IVROverlayEventCallback mOverlayEventCallback = new IVROverlayEventCallback.Stub() {

        @Override
        public void onVROverlayResume() throws RemoteException {
            Log.d(TAG,"onVROverlayResume()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    // Checked when the runnable runs, not when it is posted, so a resume queued
                    // just before onDestroy is dropped.
                    if (isDestroyed()) {
                        return ;
                    }
                    // Uses the same lock as the pause and destroy runnables, so these hooks never
                    // overlap even on a multi-threaded handler.
                    synchronized (mLock) {
                        mSingleton._onVROverlayResume();
                    }
                }
            });
        }

        @Override
        public void onVROverlayPause() throws RemoteException {
            Log.d(TAG,"onVROverlayPause()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return ;
                    }
                    synchronized (mLock) {
                        mSingleton.onVROverlayPause();
                    }
                }
            });
        }

        @Override
        public void onVROverlayDestroy() throws RemoteException {
            Log.d(TAG,"onVROverlayDestroy()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return ;
                    }
                    synchronized (mLock) {
                        mSingleton.onVROverlayDestroy();
                    }
                }
            });
        }

        @Override
        public void onVRActivityChanged() throws RemoteException {
            Log.d(TAG,"onVRActivityChanged()");
            runOnUiThreadAsync(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return ;
                    }
                    // Runs without mLock, unlike the other lifecycle runnables.
                    mSingleton.onVRActivityChanged();
                }
            });
        }

        @Deprecated
        @Override
        public void onButtonEvent(final VREventType type,final VRInputId inputId) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onButton(type,inputId);
                }
            });
        }

        @Deprecated
        @Override
        public void onButtonDeviceEvent(final VREventType type,final VRInputId inputId,final int deviceIndex) throws RemoteException {
            Log.d(TAG,"onButtonDeviceEvent type = " + type + " inputId = " + inputId + " deviceIndex = " +
                  deviceIndex);
            if (isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    // The deprecated overload forwards only for clients older than
                    // mNewButtonEventVersion. For those same clients the int overload below
                    // returns early in this class, so the second call reaches anything only
                    // through a subclass override.
                    mSingleton.onButton(type,inputId,deviceIndex);
                    if (mClientVersion < mNewButtonEventVersion) {
                        int newType =  VRTypes.getNewEventType(type.getValue());
                        mSingleton.onButton(newType,inputId.getValue(),deviceIndex);
                    }
                }
            });
        }

        @Override
        public void onReceiveEvent(final int type,final int inputId,final int deviceIndex) throws RemoteException {
            Log.d(TAG,"onReceiveEvent mServiceName = " + mServiceName + " type = " + type +
                  " inputId = " + inputId + " deviceIndex = " + deviceIndex +
                  " isDestroyed() = " + isDestroyed()
                 );
            if (isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    // Reaches the overlay only when mClientVersion is at least
                    // mNewButtonEventVersion, because of the gate in the int overload.
                    mSingleton.onButton(type,inputId,deviceIndex);
                }
            });
        }

        @Override
        public void onRayEvent(final int type,final float x,final float y,final int deviceIndex) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mSingleton.onRayEvent(type,x,y,deviceIndex);
                }
            });
        }

        @Override
        public void onInteractionModeChange(final int mode) throws RemoteException {
            Log.d(TAG,"onInteractionModeChange");
            if (isDestroyed()) {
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
            if (isDestroyed()) {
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
        public void onOverlayShow(int id) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            Log.d(TAG,"VROverlayService::onOverlayShow(int overlayId) overlayId=" + id);
        }

        @Override
        public void onOverlayDismiss(int id) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            Log.d(TAG,"VROverlayService::onOverlayDismiss(int overlayId) overlayId=" + id);
        }

        @Override
        public void onTrigger(int id) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            // Runs directly on the binder thread without posting, and the target in this class
            // does nothing.
            mSingleton.onTrigger(id);
        }

        @Override
        public void onDisable(int id) throws RemoteException {
            if (isDestroyed()) {
                return;
            }
            mSingleton.onDisable(id);
        }

        @Deprecated
        @Override
        public boolean isDashboardTab() throws RemoteException {
            return false;
        }

        @Override
        public int getVROverlayId() throws RemoteException {
            // Answered on the binder thread from the current field. It returns -1 when no overlay
            // exists.
            VROverlay overlay = getVROverlay();
            if (overlay != null) {
                return overlay.getOverlayId();
            }
            return -1;
        }

        @Override
        public void onDefaultTriggerIdChanged(final VRInputId inputId) throws RemoteException {
            Log.d(TAG,"onDefaultTriggerIdChanged inputId = " + inputId);
            if (isDestroyed()) {
                return;
            }

            if(vrOverlay == null){
                return;
            }

            try {
                // Runs on the binder thread, not through the handler, and overlay exceptions are
                // logged and swallowed.
                vrOverlay.onDefaultTriggerIdChanged(inputId);
            } catch (Exception e) {
                Log.d(TAG,"onDefaultTriggerIdChanged e = " + e);
            }
        }

        @Override
        public void notifyServerShow() throws RuntimeException{
            Log.d(TAG,"notifyServerShow() " + mServiceName);
            // Runs the hook directly on the binder thread without the isDestroyed check that the
            // other events use.
            mSingleton.onServerShow();
        }

        @Override
        public void notifyServerHide() throws RuntimeException {
            Log.d(TAG,"notifyServerHide() " + mServiceName);
            mSingleton.onServerHide();
        }

        @Override
        public void onTrackingModeChanged(int newMode) throws RuntimeException{
            Log.d(TAG,"onTrackingModeChanged() mServiceName = " + mServiceName + " mode = " + newMode);
            // The field is updated before the hook runs, so getTrackingMode already returns the
            // new mode inside the hook.
            mTrackingMode = newMode;
            mSingleton.onTrackingModeChanged(newMode);
        }
    };

    /**
     * Read only in onCreate to size the executor. setThreadCount limits it to at most
     * mThreadCount_Limit.
     */
    private int mThreadCount = 1;
    private int mThreadCount_Limit = 5;
    /**
     * Runs the asynchronous Multi_Thread bitmap draws. It is built in onCreate and shut down in
     * onDestroy.
     */
    ExecutorService mExecutor = null;
    /**
     * Serves two purposes: the number of roughly 1 ms polls in the busy and low-memory loops, and
     * the direct sleep length in checkAndWaitActivityResumed.
     */
    private int mWaitTime = DefaultWaitTime;
    /**
     * Starts true, so before onCreate runs, isDestroyed reports true and every incoming event is
     * ignored.
     */
    boolean mServiceDestroyed = true;

    /**
     * Overlay id that enables the surface path in getClientSurfaces and is spared from deletion
     * when getVROverlay regenerates the overlay.
     */
    private final int mPassthroguhOverlayId = 1000;
}
