/*
 * Bridges an Android activity's lifecycle and input into a VR runtime made of native libraries, a
 * decorator that talks to a VR service, an audio manager and a platform object. Calls to the
 * platform before the service connects go to a deferred platform. When the decorator reports a
 * connection, the listener builds the VR context, an optional component bridge and the concrete
 * platform, then hands that platform to the deferred one. Lifecycle callbacks keep a manual
 * lifecycle owner and a main-thread watchdog in step. Teardown ends by killing the process, and
 * the finish and close helpers record a kill reason for logging.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.InputMapper;
import com.htc.vr.core.InputMapperInterface;
import com.htc.vr.core.NopInputMapper;
import com.htc.vr.core.VRAssetManager;
import com.htc.vr.core.VRCompositor;
import com.htc.vr.core.VRCompositorManager;
import com.htc.vr.core.lifecycle.ManualLifecycleOwner;
import com.htc.vr.core.plugin.IInputMapper;
import com.htc.vr.sdk.bridge.ComponentBridge;
import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

import java.util.concurrent.CompletableFuture;

public final class VRActivityDelegate {
    /**
     * The kill-reason codes below are stored in mKillReason by the finish helpers and logged when
     * the process kills itself.
     */
    private static final String TAG = "VRCORE_VR";
    public static final int FINISH_ACTIVITY_BEGIN_VR_FAIL = 1;
    public static final int FINISH_ACTIVITY_WATCHDOG_TIMEOUT = 2;
    public static final int FINISH_ACTIVITY_VIRTUALDISPLAY_WORKAROUND = 3;
    public static final int FINISH_ACTIVITY_BY_OEM = 4;
    private static final String WAVE_ACTION_OEMCONFIG_CHANGED = "com.htc.vr.sdk.action.OEM_CONFIG_CHANGED";
    private VRAndroidContext mVRContext;

    private Activity mOwner;
    private VRActivityDecorator mDecorator;
    private ComponentBridge mComponentBridge;
    private VRAudioManager mVRAudioManager;
    private Handler mFadeOutHandler;

    private DeferredVRPlatform mDeferredPlatform;
    /**
     * Both fields point at the same deferred object until onConnected replaces mVRPlatform with
     * the concrete platform.
     */
    VRPlatformInterface mVRPlatform = mDeferredPlatform =
            new DeferredVRPlatform();

    /**
     * Lets the decorator listener run onVrEnvironmentVerifyCompleted at most once, however many
     * times the server reports ready.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    private boolean mbSVRPlatform;
    /**
     * Mirrors the activity's state (RESUMED, STARTED, CREATED, DESTROYED) for the VR context and
     * the double-wide renderer that observe its lifecycle.
     */
    private ManualLifecycleOwner mLifecycleOwner = new ManualLifecycleOwner();
    /**
     * Starts as a no-op mapper and is replaced only if the input-mapping plugin loads from dex in
     * onConnected.
     */
    private InputMapperInterface mInputMapper;

    static {
        // Both libraries must be loaded before any native method of this class runs, including
        // nativeIsSupportSvr in the constructor.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }

    public VRActivityDelegate(Activity activity) {
        // Uses a fixed default host version code when the caller supplies none.
        this(activity,
            5003000);
    }

    public VRActivityDelegate(Activity activity,
                              int hostVersionCode) {
        Log.i(TAG, "[CheckPoint_A] VR class: start (constructor)");

        mOwner = activity;
        // Asks native code once whether SVR is supported; onConnected, hookRequestedOrientation
        // and resyncWindow all depend on this flag.
        mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:" + mbSVRPlatform);
        mDecorator = new VRActivityComplexDecorator(mOwner);
        mDecorator.setListener(mDecoratorListener);
        mVRAudioManager = new VRAudioManager(mOwner);
        Log.i(TAG, "VR class: end");

        mInputMapper = new NopInputMapper(activity,
                null,
                null);

        WvrBridge.setHostVersionCode(hostVersionCode);
    }

    @Override
    protected void finalize() {
        // Releases the native instance from nativeCreate; if onCreate never ran, the pointer
        // passed is still 0.
        nativeDelete(mVRInstnacePtr);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "[CheckPoint_A_1] onCreate() start (" + mOwner.getApplicationContext().
                getPackageName() + ") 5.3.0-u26 [Thu Jun 01 14:22:32 CST 2023]");
        try {
            // Reads the app's declared hardware features from its own package info, so each
            // required runtime feature can be requested natively before the native instance is
            // created.
            PackageInfo p = mOwner.getApplicationContext().getPackageManager().
                    getPackageInfo(mOwner.getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // reqFeatures is null when the package declares no features, so the loop throws and
            // the catch below logs it; creation then continues without any feature requests.
            FeatureInfo[] fis = p.reqFeatures;
            for (int i = 0; i < fis.length; i++) {
                // Only features marked required are requested; optional declarations with the same
                // names are ignored.
                if ((fis[i].name != null) && ((fis[i].flags & FeatureInfo.FLAG_REQUIRED) == FeatureInfo.FLAG_REQUIRED)) {
                    if (fis[i].name.equals("wave.feature.handtracking")) {
                        Log.i(TAG, "hlc wave.feature.handtracking FLAG_REQUIRED");
                        nativeRequestHandFeature();
                    }

                    if (fis[i].name.equals("wave.feature.lipexpression")) {
                        Log.i(TAG, "hlc wave.feature.lipexpression FLAG_REQUIRED");
                        nativeRequestLipFeature();
                    }

                    if (fis[i].name.equals("wave.feature.tracker")) {
                        Log.i(TAG, "hlc wave.feature.tracker FLAG_REQUIRED");
                        nativeRequestTrackerFeature();
                    }

                    if (fis[i].name.equals("wave.feature.simultaneous_interaction")) {
                        Log.i(TAG, "hlc wave.feature.simultaneous_interaction FLAG_REQUIRED");
                        nativeRequestMixModeFeature();
                    }

                    if (fis[i].name.equals("wave.feature.eyetracking")) {
                        Log.i(TAG, "hlc wave.feature.eyetracking FLAG_REQUIRED");
                        // Eye tracking requests two native features: tracking and expressions.
                        nativeRequestEyeTrackingFeature();
                        nativeRequestEyeExpresionFeature();
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "hlc Exception " + e);
        }

        // Native creation follows the feature requests, so those requests are already recorded
        // when the instance is built.
        mVRInstnacePtr = nativeCreate(mOwner);
        mDecorator.onCreate(savedInstanceState);
        // Before the service connects, mVRPlatform is still the deferred platform.
        mVRPlatform.onCreate(savedInstanceState);
        mVRAudioManager.onCreate(savedInstanceState);
        nativeSetPackageName(mOwner.getApplicationContext().getPackageName());
        // From Android Q on, the watchdog gets the activity itself; below Q each lifecycle
        // callback here reports its state to it by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivity(mOwner);
        } else {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityCreated);
        }
        VRMainThreadWatchDog.getInstance().registerListener(mMainThreadWatchDogListener);

        Log.i(TAG, "onCreate: end");
    }

    /**
     * Only logs the request; the orientation is not applied here.
     */
    public void setRequestedOrientation(int requestedOrientation) {
        Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
    }

    public void onStart() {
        Log.i(TAG, "onStart() start (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        mDecorator.onStart();
        mVRPlatform.onStart();
        mVRAudioManager.onStart();

        // The bridge exists only after onConnected found a VR client, so it is skipped until then.
        if (mComponentBridge != null) {
            mComponentBridge.onStart();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityStarted);
        }
        Log.i(TAG, "onStart() end");
    }

    public void onResume() {
        Log.i(TAG, "onResume() start (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        mLifecycleOwner.setState(Lifecycle.State.RESUMED);
        mDecorator.onResume();
        mVRPlatform.onResume();
        mVRAudioManager.onResume();

        if (mComponentBridge != null) {
            mComponentBridge.onResume();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityResumed);
        }
        Log.i(TAG, "onResume() end");
    }

    public void onPause() {
        Log.i(TAG, "onPause() start (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        mLifecycleOwner.setState(Lifecycle.State.STARTED);
        // Pause and stop tear down the platform before the decorator, the reverse of start and
        // resume.
        mVRPlatform.onPause();
        mDecorator.onPause();
        mVRAudioManager.onPause();

        if (mComponentBridge != null) {
            mComponentBridge.onPause();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityPaused);
        }
        Log.i(TAG, "onPause() end");
    }

    public void onPostPause() {
        Log.i(TAG, "onPostPause() start (" + mOwner.getApplicationContext().getPackageName() +  ")5.3.0-u26");
        mVRPlatform.onPostPause();
    }

    /**
     * Same behavior as onPostPause: logs and forwards the post-pause callback to the platform.
     */
    public void postPause() {
        Log.i(TAG, "onPostPause() start (" + mOwner.getApplicationContext().getPackageName() + ")5.3.0-u26");
        mVRPlatform.onPostPause();
    }

    public void onStop() {
        Log.i(TAG, "onStop() start (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        mLifecycleOwner.setState(Lifecycle.State.CREATED);
        mVRPlatform.onStop();
        mDecorator.onStop();
        mVRAudioManager.onStop();

        if (mComponentBridge != null) {
            mComponentBridge.onStop();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityStopped);
        }
        Log.i(TAG, "onStop() end");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy() (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        mLifecycleOwner.setState(Lifecycle.State.DESTROYED);
        // Pushes a fixed event code with the current time to the component bridge's native side,
        // before any component is torn down.
        ComponentBridge.nPushEvent(1000, System.nanoTime(), 0, 0);
        mVRPlatform.onDestroy();
        mDecorator.onDestroy();
        mVRAudioManager.onDestroy();

        if (mComponentBridge != null) {
            try {
                // close() can block; an interrupt is logged, and the bridge reference is cleared
                // either way.
                mComponentBridge.close();
            } catch (InterruptedException e) {
                Log.w(TAG, "onDestroy: closing the component bridge was interrupted", e);
            }
            mComponentBridge = null;
        }

        mVRPlatform.onOverlayDestroy();
        if (mVRContext != null) {
            mVRContext.close();
        }
        // The process kill is posted to the UI thread, so the remaining steps of onDestroy still
        // run before it happens.
        killOnUiThread();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            VRMainThreadWatchDog.getInstance().setActivityLifecycleState(VRMainThreadWatchDog.ActivityLifecycleState.onActivityDestroyed);
        }
        Log.i(TAG, "onDestroy() end");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged() (" + mOwner.getApplicationContext().getPackageName() +  ") 5.3.0-u26");
        Log.i(TAG, "new " + newConfig);
        Log.i(TAG, "onConfigurationChanged() end");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged " + hasFocus);
        mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
        mVRPlatform.onLowMemory();
    }

    /**
     * Stops and destroys only the platform and the decorator; the audio manager, component bridge,
     * lifecycle owner and process are left alone.
     */
    public void informStop() {
        Log.v(TAG, "informStop() start (" + mOwner.getApplicationContext().getPackageName() +  ")");
        mVRPlatform.onStop();
        mDecorator.onStop();
        mVRPlatform.onDestroy();
        mDecorator.onDestroy();
        Log.v(TAG, "informStop() end");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both key callbacks report every key as handled without acting on it.
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        mVRAudioManager.dispatchKeyEvent(event);
        // The audio manager sees every key event, but false is returned whatever it does.
        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events go to the platform, and false is returned so the caller's own dispatch can
        // continue.
        mVRPlatform.dispatchTouchEvent(event);
        return false;
    }

    /**
     * Picks the first presentation display whose name contains "Overlay" or "HDMI"; with no such
     * display, it falls back to the window manager's default display.
     */
    private Display getTargetDisplay() {
        DisplayManager displayManager = (DisplayManager) mOwner.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if(presentationDisplays.length > 0) {
            for(Display display : presentationDisplays) {
                if(display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
                    return display;
                }
            }
        }
        return mOwner.getWindowManager().getDefaultDisplay();
    }

    public Context getContext() {
        return mOwner;
    }

    /**
     * A VRActivity owner handles the close itself; any other owner closes the platform directly
     * with no fade.
     */
    public void closeVrActivity() {
        if (mOwner instanceof VRActivity) {
            ((VRActivity)mOwner).closeVrActivity();
        } else {
            Log.d(TAG, "[FadeOut] close activity - mOwner is NOT instance of VRActivity (No fade out)");
            mVRPlatform.closeVrActivity();
        }
    }

    public void closeActivityInternal() {
        // Fade-out is enabled only for durations above 1 ms; the close still waits the full
        // duration. With 0 it is posted with no delay and no fade.
        int fadeOutDurationMs = VRPlatform.getFadeOutDuration(2);
        if (fadeOutDurationMs > 1) {
            mVRPlatform.setFadeOutEnable(1);
        }

        FadeOutCloseActivity run = new FadeOutCloseActivity();
        // A new Handler binds to the calling thread's looper, so this must run on a thread that
        // has one, normally the UI thread.
        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(run, fadeOutDurationMs);
    }

    /**
     * Closes the VR activity through whichever platform mVRPlatform holds when the delayed post
     * fires.
     */
    private class FadeOutCloseActivity implements Runnable {

        public FadeOutCloseActivity() {

        }

        @Override
        public void run() {
            mVRPlatform.closeVrActivity();
        }
    }

    /**
     * Receives decorator callbacks; onConnected is where the real platform and the VR context are
     * created.
     */
    private final VRActivityDecorator.Listener mDecoratorListener =
            new VRActivityDecorator.Listener() {
        @Override
        public void onServerReady(final boolean hasExternalDisplay) {
            Log.d(TAG, "onServerReady, hasExternalDisplay = " + hasExternalDisplay + " mVrEnvironmentVerifyCompleted = " + mVrEnvironmentVerifyCompleted);
            callOnVrEnvironmentVerifyCompleted(hasExternalDisplay);
        }

        private void callOnVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
            if (!mVrEnvironmentVerifyCompleted) {
                mVrEnvironmentVerifyCompleted = true;
                onVrEnvironmentVerifyCompleted(hasExternalDisplay);
            }
        }

        @Override
        public void onConnected() {
            Log.d(TAG, "client decorator connected");
            // The VR context takes the lifecycle of mLifecycleOwner, so its observers follow the
            // RESUMED/STARTED/CREATED/DESTROYED states set in the callbacks above.
            mVRContext = new VRAndroidContext(mDecorator.getClientConfiguration(),
                    mDecorator.getVRClient(),
                    mLifecycleOwner.getLifecycle(),
                    mOwner.getApplicationContext());
            Log.i(TAG, "clientConfiguration=" + mVRContext.getClientConfiguration());

            mVRContext.makeCurrent();

            if (mDecorator.getVRClient() != null) {
                mComponentBridge = new ComponentBridge(mDecorator.getVRClient());
            }

            VRPlatform platform;

            // With a remote compositor the platform is always WvrVRPlatform; otherwise SVR support
            // selects SvrVRPlatform and its absence selects WvrVRPlatform.
            if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                    platform = new WvrVRPlatform(mOwner,
                        mDecorator,
                        mVRContext);
            } else {
                if (mbSVRPlatform) {
                    platform = new SvrVRPlatform(mOwner,
                        mDecorator);
                } else {
                    platform = new WvrVRPlatform(mOwner,
                        mDecorator,
                        mVRContext);
                }
            }

            mVRPlatform = platform;
            // From here on, calls reach the concrete platform directly, and the deferred object is
            // handed the same platform.
            mDeferredPlatform.execute(platform);

            if (mVRContext.getClientConfiguration().getUseRemoteCompositor()) {
                // Only the remote-compositor path subscribes, so mCompositorListener fires only in
                // that mode.
                mVRContext.setCompositorManager(mDecorator.getCompositorManager());
                mVRContext.getCompositorManager().subscribeListener(mCompositorListener);
            }
            Log.i(TAG, "VRCameraManager use older path ++  ");

            // On SVR the decorator's camera manager is not set, yet the camera manager below is
            // initialized with whatever the context holds.
            if(!mbSVRPlatform) {
                mVRContext.setCameraManager(mDecorator.getCameraManager());
            }

            VRClientCameraManager.initVRCameraManager(mOwner, mVRContext.getCameraManager());
            VRClientCameraManager.getVRCameraManager().initCameraResource();
            VRClientCameraManager.getVRCameraManager().onServiceConnected();

            IVRAssetManager assetManager = mDecorator.getAssetManager();
            // With no asset manager the method returns early, so no asset or dex manager is set
            // and the input mapper stays a no-op.
            if (assetManager == null)
                return;

            VRAssetManager vrAssetManager = new VRAssetManager(assetManager);
            mVRContext.setAssetManager(vrAssetManager);
            mVRContext.setDexManager(new DexManager(mOwner, vrAssetManager));

            ClassLoader classLoader = mVRContext.getDexManager().load("dex/vr.plugin.client.dex");
            try {
                // Loads the input-mapping plugin by name from the client dex; any failure is
                // logged and the current mapper is kept.
                Class<?> cls = classLoader.loadClass("com.htc.vr.core.plugin.InputMapperPlugin");
                IInputMapper mapper = (IInputMapper)cls.newInstance();
                mInputMapper = new InputMapper(mOwner,
                        mapper,
                        mDecorator.getPluginModule(InputMapper.class.getSimpleName()));
            } catch (Exception e) {
                Log.e(TAG, "failed to load com.htc.vr.core.plugin.InputMapperPlugin from dex/vr.plugin.client.dex");
                Log.e(TAG, "failed to load input mapping plugin.", e);
            }
        }

        @Override
        public void onConfigChanged(final Bundle data) {
            VRActivityDelegate.this.onConfigChanged(data);
        }

        @Override
        public void onNativeReady() {
            VRActivityDelegate.this.onNativeReady();
            if (null != mComponentBridge)
                mComponentBridge.onNativeReady();
        }

        @Override
        public void onOemBinderChanged(IBinder binder) {
            VRActivityDelegate.this.onOemBinderChanged(binder);
        }

        @Override
        public void onFinishActivity() {
            Log.d(TAG, "onFinishActivity");
            // The OEM finish is recorded as the kill reason before the close starts.
            mKillReason = FINISH_ACTIVITY_BY_OEM;
            closeVrActivity();
        }
    };

    private OnRuntimeEventListener mOnRuntimeEventListener = null;

    // Runtime
    public interface OnRuntimeEventListener {

        public void onNativeReady();

        public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay);

        public void onConfigChanged(final Bundle data);
    }

    /**
     * Runs once per delegate through the listener's flag, then completes the external-display
     * future, so supportExternalDisplay resolves only after the server is ready.
     */
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        mVRPlatform.onVrEnvironmentVerifyCompleted(hasExternalDisplay);

        if (null != mOnRuntimeEventListener) {
            mOnRuntimeEventListener.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        }

        // A CompletableFuture completes only once, so any later call leaves the first value in
        // place.
        this.mFutureExternalDisplay.complete(hasExternalDisplay);
    }

    public void onNativeReady() {
        if (mOnRuntimeEventListener != null) {
            Log.d(TAG, "onNativeReady");
            mOnRuntimeEventListener.onNativeReady();
        }
    }

    public void onOemBinderChanged(IBinder binder) {
        Log.d(TAG, "onOemBinderChanged");
        mVRPlatform.onOemBinderChanged(binder);
    }

    /**
     * Written by the finish helpers and onFinishActivity, logged and reset to 0 just before the
     * process kills itself.
     */
    private int mKillReason = 0;
    public void killOnUiThread() {
        Log.i(TAG, "killOnUiThread");
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "killOnUiThread() kill itself (" + mOwner.getApplicationContext().getPackageName() +  ") " + mKillReason);
                mKillReason = 0;
                // Kills this app's own process immediately, so nothing queued after this runnable
                // on the UI thread will run.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public static boolean isApkDebuggable(Context context) {
        boolean isDebuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Any exception while reading the flags is logged, and the result stays false.
            isDebuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            Log.d(TAG, "isApkDebuggable " + e);
        }

        return isDebuggable;
    }

    public void finishOnUiThread(int reason) {
        Log.i(TAG, "finishOnUiThread " + reason);
        // The reason is stored before the finish is posted, so a later killOnUiThread logs it.
        mKillReason = reason;
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOwner.finish();
            }
        });
    }

    public void finishOnUiThreadWithSystemExit(int reason) {
        Log.i(TAG, "VRWatchDog finishOnUiThreadWithSystemExit " + reason);
        mKillReason = reason;
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOwner.finish();
                Log.i(TAG, "VRWatchDog call System exit");
                // Exits the VM right after requesting finish, so the activity's normal teardown
                // may not complete.
                System.exit(0);
            }
        });
    }

    public void setPresentView(View view) {
        mVRPlatform.setPresentView(view);
    }

    public void setUsingRenderBaseActivity(boolean usingRenderBase) {
        mVRPlatform.setUsingRenderBaseActivity(usingRenderBase);
    }

    public void setCustomContextSurfaceType(int type) {
        mVRPlatform.setCustomContextSurfaceType(type);
    }

    public boolean IsSVRPlatform() {
        return mbSVRPlatform;
    }

    // C library part
    private native void nativeSetPackageName(String packageName);
    private native long nativeCreate(Activity activity);
    private native void nativeDelete(long instancePtr);
    private native boolean nativeIsSupportSvr();
    private long mVRInstnacePtr = 0;

    private native void nativeRequestHandFeature();
    private native void nativeRequestLipFeature();
    private native void nativeRequestTrackerFeature();
    private native void nativeRequestMixModeFeature();
    private native void nativeRequestEyeTrackingFeature();
    private native void nativeRequestEyeExpresionFeature();

    private VRCompositorManager.Listener mCompositorListener =
            new VRCompositorManager.Listener() {

        @Override
        public void onCompositorAvailable(VRCompositor compositor) {
            Log.d(TAG, "onCompositorAvailable: compositor=" + compositor);

            mVRContext.setCompositor(compositor);
            mVRContext.setDoubleWideRenderer(
                    new DoubleWideRenderer(compositor,
                            mLifecycleOwner.getLifecycle()));
        }

        @Override
        public void onCompositorUnavailable(VRCompositor compositor) {
            Log.d(TAG, "onCompositorUnavailable: compositor=" + compositor);
        }
    };

    public AssetFileDescriptor getControllerModelFileDescriptor(int vrHand) {
        return mDecorator.getControllerModelFileDescriptor(vrHand);
    }

    public String getConfigData(String key) {
        return mDecorator.getConfigData(key);
    }

    public android.os.Bundle getConfigBundle(String key) {
        return mDecorator.getConfigBundle(key);
    }

    public void onConfigChanged(final Bundle data) {
        // The platform gets the change first, then the runtime listener, then a broadcast limited
        // to this app's own package; a broadcast failure is logged and does not undo the earlier
        // notifications.
        if (mVRPlatform == null) {
            Log.d(TAG, "notify config changed failed. platform inst invalid.");
            return;
        }
        mVRPlatform.onConfigChanged(data);
        if (null != mOnRuntimeEventListener)
            mOnRuntimeEventListener.onConfigChanged(data);
        try {
            Intent intent = new Intent();
            intent.setAction(WAVE_ACTION_OEMCONFIG_CHANGED);
            intent.setPackage(mOwner.getPackageName());
            mOwner.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w(TAG, "Failed to broadcast OEM Config changed Intent");
            e.printStackTrace();
        }
    }

    public void setRuntimeEventListener(OnRuntimeEventListener listener) {
        mOnRuntimeEventListener = listener;
    }

    /**
     * Runs the given action after the start fade-out duration, enabling the fade statically only
     * when that duration exceeds 1 ms.
     */
    public void doVRStartActivity(Runnable runnable) {
        int fadeOutDurationMs = VRPlatform.getFadeOutDuration(1);
        if (fadeOutDurationMs > 1) {
            VRPlatform.setFadeOutEnableStatic(1);
        }else {
            Log.d(TAG, "[FadeOut] have NOT to show fade out animation");
        }

        mFadeOutHandler = new Handler();
        mFadeOutHandler.postDelayed(runnable, fadeOutDurationMs);
    }

    private final VRMainThreadWatchDog.Listener mMainThreadWatchDogListener = new VRMainThreadWatchDog.Listener() {

        @Override
        public void doANRNotify() {
            Log.i(TAG,"Main thread watchDog Listener -  doANRNotify()");
            if(mDecorator != null) {
                Log.i(TAG,"call Activity Decorator doANRNotify() ");
                mDecorator.doANRNotify();
            } else {
                Log.i(TAG," Main thread watchDog listener - Decorator is not existed! ");
            }
        }
    };

    /**
     * Resolves with the hasExternalDisplay value from the first server-ready callback and stays
     * pending until then.
     */
    private CompletableFuture<Boolean> mFutureExternalDisplay = new CompletableFuture<>();
    public CompletableFuture<Boolean> supportExternalDisplay() {
        return this.mFutureExternalDisplay;
    }

    public void setVRPresentView(View view) {
        mVRPlatform.setPresentView(view);
    }

    /**
     * Returns true only on the SVR platform.
     */
    public boolean hookRequestedOrientation(int requestedOrientation) {
        if (IsSVRPlatform())
            return true;
        else
            return false;
    }

    /**
     * A no-op on SVR; otherwise asks the native render base to resync its window.
     */
    public void resyncWindow() {
        if (IsSVRPlatform())
            return;
        else
            RenderBase.nativeResyncWindow();
    }

    public void hookSurface(SurfaceView view) {
        this.mVRPlatform.hookSurface(view);
    }
}
