/*
 * Bridges an Android activity's lifecycle to the VR runtime: most callbacks run the VRPlatform
 * base first, then forward to a shared RenderBase when mUsingRenderBaseActivity is true, while
 * VRDispVsync's vsync invalidation is started on resume and stopped on pause or later in
 * onPostPause. The constructor builds the RenderBase, vsync helper, JNIBridge and overlay
 * connector that the callbacks rely on, and the static initializer loads the native libraries
 * behind setClientActive. setUsingRenderBaseActivity and setCustomContextSurfaceType change how
 * later callbacks behave, so they should be called before the lifecycle begins.
 */
package com.htc.vr.sdk.wvrvrplatform;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.htc.vr.sdk.JNIBridge;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRAndroidContext;
import com.htc.vr.sdk.VRDispVsync;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;

public class WvrVRPlatform extends VRPlatform {
    private final String TAG = "Wvr_VRPlatform";

    /**
     * Checked on each forwarding call rather than captured once, so flipping it mid-lifecycle
     * makes later callbacks skip RenderBase while earlier ones already reached it.
     */
    protected boolean mUsingRenderBaseActivity = true;

    private Context mContext = null;
    private VRDispVsync mVRDispVsync = null;
    private JNIBridge mJNIBridge = null;

    /**
     * Static, so constructing another instance replaces the RenderBase used by every existing
     * instance.
     */
    private static RenderBase mRenderBase = null;

    public WvrVRPlatform(Context context, VRActivityDecorator decoratorClient) {
        this(context, decoratorClient, null);
    }

    public WvrVRPlatform(Context context, VRActivityDecorator decoratorClient, VRAndroidContext vrAndroidContext) {
        super(context, decoratorClient);

        Log.d(TAG, "Constructor");
        mContext = context;
        mRenderBase = null;
        // RenderBase must exist before the mirror-screen callback is registered below, since its
        // mCallback is what gets passed.
        mRenderBase = new RenderBase(mContext, vrAndroidContext);
        mVRDispVsync = new VRDispVsync(mContext);
        mJNIBridge = new JNIBridge(mContext);
        mVRPlatformType = "WVR";
        // Wraps the superclass's mConfigServiceConnector; onResume notifies this wrapper.
        mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
        registerMirrorScreenSettingCallback(mRenderBase.mCallback);
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "mUsingRenderBaseActivity: " + mUsingRenderBaseActivity);
        super.onCreate(savedInstanceState);

        if(mUsingRenderBaseActivity) {
            mRenderBase.onCreate(savedInstanceState);
        }
        Log.d(TAG, "onCreate");
        // Vsync setup happens here so that startinvalOnVsync in onResume has an initialized
        // helper.
        mVRDispVsync.init();
    }

    public void onStart() {
        super.onStart();

        if(mUsingRenderBaseActivity) {
            mRenderBase.onStart();
        }
        Log.d(TAG, "onStart");
    }

    public void onResume() {
        super.onResume();
        // Vsync invalidation starts before RenderBase resumes.
        mVRDispVsync.startinvalOnVsync();

        if(mUsingRenderBaseActivity) {
            mRenderBase.onResume();
        }
        Log.d(TAG, "onResume");

        // Marks the client active in native code after forwarding; onPause clears it the same way.
        setClientActive(true);

        if (mConnector != null) {
            mConnector.onVRActivityResume();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if(mUsingRenderBaseActivity) {
            mRenderBase.onWindowFocusChanged(hasFocus);
        }
        Log.d(TAG, "onWindowFocusChanged");
    }

    public void onPause() {
        super.onPause();

        if(mUsingRenderBaseActivity) {
            mRenderBase.onPause();
        }
        Log.d(TAG, "onPause");

        setClientActive(false);

        if(mRenderBase.getCustomContextSurfaceType() == RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            // Unity stops vsync itself through onPostPause.
            Log.d(TAG, "The Unity type will stop vsync later in onPostPause.");
        } else {
            // Any surface type other than UNITY_CUSTOM_CONTEXTSURFACE_TYPE stops vsync
            // immediately.
            onPostPause();
        }
    }

    public void onPostPause() {
        Log.d(TAG, "onPostPause");
        // Called directly from onPause for most surface types and externally for the
        // UNITY_CUSTOM_CONTEXTSURFACE_TYPE case.
        mVRDispVsync.stopinvalOnVsync();
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        if(mUsingRenderBaseActivity) {
            mRenderBase.onStop();
        }
        // Stop runs in the reverse of start's order: RenderBase first, then the base class.
        super.onStop();
    }


    public void onDestroy() {
        super.onDestroy();

        // Defaults to true, so without RenderBase forwarding the process is always killed;
        // otherwise RenderBase's return value decides.
        boolean isKillProcess = true;

        if(mUsingRenderBaseActivity) {
            isKillProcess = mRenderBase.onDestroy();
        }
        Log.d(TAG, "onDestroy");

        if(mJNIBridge != null) {
            Log.d(TAG, "VRActivity clean JNIBridge");
            mJNIBridge = null;
        }
        if(mVRDispVsync != null) {
            Log.d(TAG, "VRActivity clean VRDispVsyncNative");
            mVRDispVsync.clean();
            mVRDispVsync = null;
        }

        if(isKillProcess) {
            Log.i(TAG, "killProcess " + android.os.Process.myPid());
            // Ends the current process by its own pid; the vsync cleanup above has already run.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        if(mUsingRenderBaseActivity) {
            mRenderBase.onLowMemory();
        }
    }

    public void closeVrActivity() {
        Log.d(TAG, "closeVrActivity");
        if(mUsingRenderBaseActivity) {
            mRenderBase.closeVrActivity();
        }
    }

    public void onVrEnvironmentVerifyCompleted(boolean validation) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");

        // Only NO_CUSTOM_CONTEXTSURFACE_TYPE waits on native main registration; if it is not
        // registered yet, neither the base class nor RenderBase hears of the verification result.
        if(mRenderBase.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            // only continue once the native main has been registered
            boolean main_update = mRenderBase.nativeMainRegistered();
            Log.d(TAG, "check update is ready: " + main_update);
            if(!main_update) {
                return;
            }
        } else {
            Log.d(TAG, "not need register main");
        }

        super.onVrEnvironmentVerifyCompleted(validation);
        if(mUsingRenderBaseActivity) {
            mRenderBase.vrEnvironmentVerifyCompleted(validation);
        }
    }

    /**
     * Bound through JNI to the libraries loaded in the static initializer.
     */
    private native void setClientActive(boolean active);

    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);
        Log.d(TAG, "dispatchKeyEvent");

        if(mUsingRenderBaseActivity) {
            mRenderBase.dispatchKeyEvent(event);
        }

        // Always reports the event as consumed, whatever the base class or RenderBase did with it.
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);
        Log.d(TAG, " Get KeyEvent ");
        return ret;
    }

    public void triggerClientReady() {
        super.triggerClientReady();
        Log.d(TAG, "triggerClientReady()");
        // JNIBridge is nulled in onDestroy, so the 6DoF check is skipped after destruction while
        // RenderBase is still notified.
        if(mJNIBridge != null) {
            mJNIBridge.checkHMD6DoF();
        }
        mRenderBase.triggerClientReady();
    }

    public void setPresentView(View view) {
        mRenderBase.setPresentView(view);
    }

    public void setUsingRenderBaseActivity(boolean useRenderBaseActivity) {
        mUsingRenderBaseActivity = useRenderBaseActivity;
    }

    public void setCustomContextSurfaceType(int type) {
        mRenderBase.setCustomContextSurfaceType(type);
    }

    public void hookSurface(SurfaceView surfaceView){
        // Each call rereads the surface type; a type matching neither constant hooks nothing.
        if(mRenderBase.getCustomContextSurfaceType() == RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.i(TAG, "hookSurface: Start to hookUnitySurface for SR");
            mRenderBase.hookUnitySurface(surfaceView);
        } else if(mRenderBase.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            mRenderBase.hookNativeSurface(surfaceView);
        }
    }

    /**
     * Built with a null Handler; its only action is logging the changed URI.
     */
    private final ContentObserver mVRDataContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Log.i(TAG, "onChange uri = " + uri.toString());
        }
    };

    static {
        // Runs once at class initialization, before any instance exists, so setClientActive can
        // resolve; vr_jni loads before wvr_runtime.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }
}
