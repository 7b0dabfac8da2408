/*
 * Binds an activity's lifecycle to a render base and a screen-recording agent. Each lifecycle
 * callback forwards to mSVRRenderBase and usually to the VRPlatform superclass, in an order that
 * differs per callback, and the record agent is resumed, paused and stopped along with the
 * activity. Rendering begins only after environment verification completes, either at once or
 * after a 500 ms delay. Delayed actions run as runnables on one shared handler.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.tools.VrRecordAgent;

public class SvrVRPlatform extends VRPlatform{
    private final String TAG = "Svr_VRPlatform";
    private Context mContext;
    private SVRRenderBase mSVRRenderBase = null;
    /**
     * Created without a looper argument, so it binds to the thread that constructs this object,
     * and both runnables below run on that thread.
     */
    private Handler mHandler = new Handler();
    private VrRecordAgent mVrRecordAgent;
    /**
     * Set when mBeginVrRecordRunnable first runs and checked there, so a second run does not
     * prepare and start the agent again.
     */
    private boolean mIsVrRecording = false;
    /**
     * True from a volume-down press until its release; repeated down events while the key is held
     * leave it set.
     */
    private boolean mVolumeDownPressing = false;

    public SvrVRPlatform(Context context,VRActivityDecorator vrActivityDecorator ){
        super(context,vrActivityDecorator);
        mContext = context;
        mSVRRenderBase = new SVRRenderBase(mContext);
        // mConnector and mConfigServiceConnector are inherited from VRPlatform; the connector is
        // replaced by a decorator around the config connector, and onResume still null-checks it.
        mConnector  = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
        mVRPlatformType = "SVR";
        Log.d(TAG,"Constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        Log.d(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        mSVRRenderBase.onCreate(savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG,"onStart");
        mSVRRenderBase.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG,"onResume");
        // The render base resumes before the superclass, the reverse of onStart, where the
        // superclass runs first.
        mSVRRenderBase.onResume();
        super.onResume();

        // Casting mContext to Activity requires the constructor's context to be an Activity, and
        // closeVrActivity relies on this too. BRIGHTNESS_OVERRIDE_NONE drops any brightness
        // override so the window follows the system setting.
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        ((Activity) mContext).getWindow().setAttributes(lp);

        if(mConnector != null){
            mConnector.onVRActivityResume();
        }
        getVrRecordAgent().resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        Log.d(TAG,"onWindowFocusChanged:"+hasFocus);
        mSVRRenderBase.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        mSVRRenderBase.onPause();
        super.onPause();
        Log.v(TAG, "onPause() end");
        getVrRecordAgent().pause();
    }

    @Override
    public void onStop() {
        Log.d(TAG,"onStop");
        mSVRRenderBase.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        getVrRecordAgent().stop();
        mSVRRenderBase.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory(){
        Log.d(TAG,"onLowMemory");
        mSVRRenderBase.onLowMemory();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // The superclass sees every event first, but its result is discarded, and this method
        // reports every event as handled.
        super.dispatchKeyEvent(event);
        Log.d(TAG,"dispatchKeyEvent");

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if(action == KeyEvent.ACTION_DOWN){
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                if(!mVolumeDownPressing){
                    mVolumeDownPressing = true;
                }
            }
        }else if(action == KeyEvent.ACTION_UP){
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeDownPressing){
                mVolumeDownPressing = false;
                // Releasing volume-down removes any pending mBeginVrRecordRunnable from the
                // handler, so a recording start that is still waiting to run is cancelled.
                mHandler.removeCallbacks(mBeginVrRecordRunnable);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean super_result= super.onKeyDown(keyCode,event);
        Log.d(TAG," Get KeyEvent ");
        return super_result;
    }

    private Runnable mBeginVrRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsVrRecording){
                return;
            }
            // Clearing queued copies of this runnable before starting keeps them from running
            // again afterwards.
            mHandler.removeCallbacks(mBeginVrRecordRunnable);
            mIsVrRecording = true;
            getVrRecordAgent().prepare(mContext);
            getVrRecordAgent().start(2);
        }
    };

    @Override
    public void closeVrActivity() {
        Log.d(TAG,"closeVrActivity");
        ((Activity)mContext).finish();
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean result)  {
        Log.d(TAG,"onVrEnvironmentVerifyCompleted");
        super.onVrEnvironmentVerifyCompleted(result);
        // The two custom context-surface types start rendering at once; any other type, including
        // NO_CUSTOM_CONTEXTSURFACE_TYPE, waits 500 ms through mStartRenderRunnable.
        if(mSVRRenderBase.getCustomContextSurfaceType() == RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE
                || mSVRRenderBase.getCustomContextSurfaceType() == RenderBase.UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            mSVRRenderBase.startRender();
        } else {
            Log.d(TAG,"Delay 500ms to startRender()");
            mHandler.postDelayed(mStartRenderRunnable, 500);
        }
    }

    @Override
    public void triggerClientReady(){
        super.triggerClientReady();
        Log.d(TAG,"triggerClientReady");
        mSVRRenderBase.triggerClientReady();
    }

    @Override
    public void setPresentView(View presentView){
        mSVRRenderBase.setPresentView(presentView);
    }

    @Override
    public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity) {
        mSVRRenderBase.setUsingRenderBaseActivity(usingRenderBaseActivity);
    }

    /**
     * Creates the agent on first use, so onPause or onDestroy also get an instance if no earlier
     * call created one.
     */
    public VrRecordAgent getVrRecordAgent(){
        if(mVrRecordAgent == null){
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }

    @Override
    public void setCustomContextSurfaceType(int type) {
        mSVRRenderBase.setCustomContextSurfaceType(type);
    }

    @Override
    public void hookSurface(SurfaceView surfaceView){
        // Only two types hook the view: the first custom type uses the engine hook and
        // NO_CUSTOM_CONTEXTSURFACE_TYPE uses the native one. Any other type leaves the surface
        // unhooked.
        if(mSVRRenderBase.getCustomContextSurfaceType() == RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE){
            mSVRRenderBase.hookUnitySurface(surfaceView);
        } else if(mSVRRenderBase.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE){
            mSVRRenderBase.hookNativeSurface(surfaceView);
        }
    }

    private Runnable mStartRenderRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first means that if verification completes twice within 500
            // ms, the second queued post is dropped and startRender runs once.
            mHandler.removeCallbacks(mStartRenderRunnable);
            mSVRRenderBase.startRender();
        }
    };
}
