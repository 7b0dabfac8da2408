/*
 * Connects a VR activity to a remote overlay service and serves that service's requests back into
 * the native renderer. onCreate binds to the service, and the activity's lifecycle, button, ray,
 * mode and passthrough events are then forwarded through the binder proxy, each call skipped while
 * the proxy is null. In the other direction, the IVROverlayActivityCallback stub lets the service
 * create, draw, place and show overlays through VRPlatform native calls keyed by mContextId. The
 * activity status moves UNKNOWN, ONRESUME, ONRENDERREADY, ONPAUSE, ONDESTROY and gates those
 * callbacks: surfaces are handed out only after triggerClientReady registers the callback, builds
 * the OverlaySurfaces set and marks render ready. triggerClientReady, releaseOverlaySurfaces and
 * the surface callbacks all lock this object, so a binder thread asking for a surface waits while
 * the set is being built or torn down.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.IVRPassThroughOverlayApi;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.OverlaySurfaces;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayParameter;
import com.htc.vr.sdk.overlay.VROverlayTrackerPolicy;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.CustomizeHandler;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The VROverlayServiceManagerDecorator base on VRServiceConnectorDecorator with VROverlay ability.
 */
public class VROverlayServiceManagerDecorator extends VRServiceConnectorDecorator {
    private static final String TAG = "VROverlaySMD";
    /**
     * Layer ids 1001 to 1006 form one contiguous block that getOverlaySurface tests with a single
     * range check, giving every id in it a merged, type 3 surface; an id outside the block gets a
     * plain type 2 surface instead.
     */
    public final static int HEADLOCKLAYER_LEFT_ID = 1001;
    public final static int HEADLOCKLAYER_RIGHT_ID = 1002;
    public final static int WORLDLOCKLAYER_LEFT_ID = 1003;
    public final static int WORLDLOCKLAYER_RIGHT_ID = 1004;
    /**
     * The two spectator ids are added to the surface set up front in triggerClientReady and are
     * resized as a pair by enableSpectatorRecording.
     */
    public final static int HEADLOCKLAYER_SPECTATOR_ID = 1005;
    public final static int WORLDLOCKLAYER_SPECTATOR_ID = 1006;

    /**
     * Binder proxy to the overlay service: null until onServiceConnected runs after the
     * asynchronous bind, and null again after a disconnect.
     */
    private IVROverlayServiceManager mOverlayServiceManager = null;
    /**
     * Stays null when the no-argument constructor is used; onVROverlayResume only reads it to log
     * whether an overlay attribute is present.
     */
    private VRConfigServiceConnector mConfigConnector = null;
    /**
     * The gaze views are re-inflated by initGaze on every drawGaze call, so these fields always
     * hold the most recent layout.
     */
    private ProgressBar mGaze = null;
    private ViewGroup mGazeRoot = null;
    /**
     * Built only in onVrEnvironmentVerifyCompleted and only when loading frames exist, so it can
     * stay null and every use checks it first.
     */
    private ImageSlider mImageSlider = null;
    private int mImageSliderIndexMax75Hz = 100;
    private int mImageSlideMs75Hz = 13;  //13ms + 333333ns per slide, about 1/75 s
    /**
     * 13 ms plus 333333 ns gives 13.333 ms per slide, and 1000 / 13.333 is about 75 slides a
     * second; the two parts are kept apart because ImageSlider takes them through setSlideMs and
     * setSlideNs separately.
     */
    private int mImageSlideNs75Hz = 333333;
    private int mImageSliderIndexMax60Hz = 80;
    private int mImageSlideMs60Hz = 16;  //16ms + 666666ns per slide, about 1/60 s
    /**
     * 16 ms plus 666666 ns gives 16.667 ms per slide, which is about 60 slides a second.
     */
    private int mImageSlideNs60Hz = 666666;

    /**
     * Active slide period, starting at the 75 Hz pair; setImageSliderFps replaces it once the
     * environment check reports which display is in use, and it is copied into the slider only
     * when the slider is created.
     */
    private int mImageSlideMs = mImageSlideMs75Hz;
    private int mImageSlideNs = mImageSlideNs75Hz;
    /**
     * Cached even while the service is disconnected, so getInteractionMode and getGazeTriggerType
     * on the callback can answer the service with the last value reported by the activity; both
     * start at 1.
     */
    private int mInteractionMode = 1;
    private int mGazeTriggerType = 1;

    private LayoutInflater mInflater;
    private CustomizeHandler mMainThreadHandler = new CustomizeHandler();
    /**
     * Key passed to every per-activity VRPlatform call; set from the owner's identity hash in
     * onCreate and reset to 0 at the end of onDestroy.
     */
    private int mContextId = 0;
    /**
     * Id 2 lies outside the 1001..1006 block, so the gaze overlay gets a non-merged type 2 pair,
     * which is also what initGaze requests when it adds it.
     */
    private final int mGazeOverlayId = 2;
    protected static List<Bitmap> mGazeAnimation = new ArrayList<Bitmap>();
    /**
     * One surface set for all overlay ids: created in triggerClientReady, dropped in
     * releaseOverlaySurfaces, and read by the surface callbacks under this object's lock.
     */
    private OverlaySurfaces mOverlaySurfaces;
    /**
     * Pair of surfaces that drawGaze paints alternately; nulled together with the surface set,
     * after which drawGaze skips its frames until a new set is built.
     */
    private Surface []mGazeSurfaces = null;
    /**
     * Last passthrough API returned by the service; every passthrough method fetches it again
     * before use rather than relying on the stored value.
     */
    private IVRPassThroughOverlayApi mVRPassThroughOverlayApi = null;
    /**
     * Created and bound in onCreate and unbound in onDestroy; its overrides keep
     * mOverlayServiceManager in step with the binding.
     */
    private ServiceRebindableConnection mRebindConn = null;

    /**
     * ONRENDERREADY is set only by triggerClientReady and is the one state in which the surface
     * callbacks act; ONRESUME and ONRENDERREADY both count as resumed for the service.
     */
    private enum ActivityStatus {
        ACTIVITY_ONRESUME,
        ACTIVITY_ONRENDERREADY,
        ACTIVITY_ONPAUSE,
        ACTIVITY_ONDESTROY,
        ACTIVITY_UNKNOWN,
    }

    /**
     * The VR activity current status
     */
    private ActivityStatus mActivityStatus = ActivityStatus.ACTIVITY_UNKNOWN;

    /**
     * Leaves mConfigConnector null, which onVROverlayResume tolerates by logging.
     */
    public VROverlayServiceManagerDecorator () { }

    /** Construct a VROverlayServiceManagerDecorator with VRConfigServiceConnector.
     * @param connect VRConfigServiceConnector connector
     */
    public VROverlayServiceManagerDecorator (VRConfigServiceConnector connect) {
        mConfigConnector = connect;
    }

    /**
     * Logs only once an owner is attached, so calls arriving before onCreate stay silent.
     */
    private void printActivityStatus(String from) {
        if (mOwner != null) {
            Log.d(TAG, from + " Activity Statue = " + mActivityStatus);
        }
    }

    /**
     * Returns the activity in onDestroy
     *
     */
    public boolean isDestroyed() {
        // Every status query also requires mOwner, so before onCreate all three report false
        // whatever mActivityStatus holds.
        if ( (mOwner != null) && (mActivityStatus == ActivityStatus.ACTIVITY_ONDESTROY) ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the activity in onResume or onRenderReady
     *
     */
    public boolean isResumed() {
        // Both ONRESUME and ONRENDERREADY count here, so a render-ready activity still answers
        // isActivityResumed with true.
        if ( (mOwner != null) &&
            ( (mActivityStatus == ActivityStatus.ACTIVITY_ONRESUME) ||
              (mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY)
            )
        ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the activity in onRenderReady
     *
     */
    public boolean isRenderReady() {
        if ( (mOwner != null) && (mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY) ) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        // The superclass runs first; the owner and context id are then set before the bind starts
        // below.
        super.onCreate(owner, savedInstanceState);
        mOwner = owner;
        // identityHashCode depends only on the object's identity, not on any hashCode override the
        // activity class may have.
        mContextId = System.identityHashCode(mOwner);

        // The connection binds to SERVICE_PACKAGE_NAME and SERVICE_CLASS_NAME by explicit class
        // name and uses the owner activity as its context.
        mRebindConn = new ServiceRebindableConnection ("OverlayServiceManagerConnection") {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface turns the raw binder into the typed interface; calls made before
                // this assignment find the field null and do nothing.
                mOverlayServiceManager = (IVROverlayServiceManager.Stub.asInterface(service));
                Log.d(TAG, "onServiceConnected() connected mOverlayServiceManager = " + mOverlayServiceManager);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The proxy is cleared. Every call into the service in this class first checks
                // mOverlayServiceManager for null, so calls made while disconnected are skipped.
                // The activity callback is kept: registerCallback hands it to the service again
                // after a rebind.
                mOverlayServiceManager = null;
                Log.d(TAG, "onServiceDisconnected() disconnected mOverlayActivityCallback");
            }

            @Override
            protected Intent getBindServiceIntent() {
                // An explicit component name, so only the named service class can satisfy the
                // bind.
                return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
            }

            @Override
            protected Context getContext() {
                // mOwner is already assigned when bindService runs a few lines below, so the bind
                // always has this activity as its context.
                return mOwner;
            }
        };
        // Publishes this wrapper's ServiceConnection through the inherited mConnection field.
        mConnection = mRebindConn.getConnection();
        // Binding starts at once but completes asynchronously, so lifecycle calls that arrive
        // early can still find mOverlayServiceManager null.
        mRebindConn.bindService();
        // initGaze relies on this inflater, so gaze drawing only works after onCreate.
        mInflater = (LayoutInflater) mOwner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * With an external display, the first display whose flags pass isPublicPresentation decides
     * the slide timing; otherwise the window manager's default display does. A refresh rate above
     * 70 Hz picks the 75 Hz pair and anything else the 60 Hz pair: 72 Hz gives 75 Hz timing, and
     * exactly 70 Hz gives 60 Hz timing.
     */
    private void setImageSliderFps(boolean hasExternalDisplay) {
        Display display = null;

        Log.d(TAG, "setImageSliderFps() hasExternalDisplay = " + hasExternalDisplay);
        if (hasExternalDisplay) {
            DisplayManager dm = (DisplayManager)mOwner.getSystemService(Context.DISPLAY_SERVICE);
            // The loop stops at the first match; if no display matches, display stays null and the
            // slide timing fields are left as they were.
            for (Display d : dm.getDisplays()) {
                Log.d(TAG, "setImageSliderFps() d.getRefreshRate() = " + d.getRefreshRate());
                Log.d(TAG, "setImageSliderFps() isPublicPresentation() = " + isPublicPresentation(d.getFlags()));
                if (isPublicPresentation(d.getFlags())) {
                    Log.d(TAG, "setImageSliderFps() use external display");
                    display = d;
                    break;
                }
            }
        } else {
            WindowManager wm = (WindowManager) mOwner.getSystemService(Context.WINDOW_SERVICE);
            if(wm != null) {
                display = wm.getDefaultDisplay();
            }
        }

        if (display != null) {
            // Strictly greater than 70, so a panel reporting 70.0 falls into the 60 Hz branch.
            if (display.getRefreshRate() > 70) {
                mImageSlideMs = mImageSlideMs75Hz;
                mImageSlideNs = mImageSlideNs75Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 75hz");
            } else {
                mImageSlideMs = mImageSlideMs60Hz;
                mImageSlideNs = mImageSlideNs60Hz;
                Log.d(TAG, "setImageSliderFps() Use display rate: 60hz");
            }
        } else {
            Log.d(TAG, "setImageSliderFps() Use default rate: 60hz");
        }
    }

    /**
     * Reads the overlayMSAA meta-data from the AndroidManifest.xml
     *
     */
    private boolean setOverlayMSAAFromManifest() {
        // Reads the integer meta-data "overlayMSAA" with default 0 and hands it to native for this
        // context; any failure, including an application without a meta-data bundle, which throws
        // inside the try, is logged and returns false.
        try {
            if (mOwner != null) {
                int overlayMSAA = mOwner.getPackageManager().getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("overlayMSAA", 0);
                Log.d(TAG, "setOverlayMSAAFromManifest() overlayMSAA = " + overlayMSAA);
                // Passed to native before triggerClientReady builds the surface set, since
                // triggerClientReady calls this method first.
                VRPlatform.nativeSetOverlayMSAA(mContextId, overlayMSAA);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "setOverlayMSAAFromManifest() Cannot find overlayMSAA e = " + e);
        }
        return false;
    }

    /**
     * Notify the result after checking the environment
     *
     * @param isExternal True is external display
     */
    @Override
    public void onVrEnvironmentVerifyCompleted(boolean isExternal) {
        //Update the fps according to the environment
        setImageSliderFps(isExternal);
        Log.d(TAG, "onVrEnvironmentVerifyCompleted() load from oem_service");
        // Without loading frames no slider is made, so onHMDLostTracking has nothing to start and
        // only the frame shown by initLoading remains.
        if (mLoadingAnimation.size() > 0) {
            //Image slider will be start only when HMD tracking losted.
            mImageSlider = new ImageSlider(mOwner, mLoadingAnimation);
            // Timing comes from setImageSliderFps, called just above, so the slider is created
            // with the period that matches the reported display.
            mImageSlider.setSlideMs(mImageSlideMs);
            mImageSlider.setSlideNs(mImageSlideNs);
            // Each frame the slider produces is pushed to native as this activity's loading
            // bitmap; null frames are dropped here.
            mImageSlider.setOnDrawListener(new ImageSlider.OnDrawListener() {
                @Override
                public void onDraw(Bitmap bmp) {
                    if (bmp != null) {
                        VRPlatform.nativeLoadingBitmap(mContextId, bmp);
                    }
                }
            });

            // Answers true while the activity is not render ready; what ImageSlider does with that
            // answer is decided inside ImageSlider.
            mImageSlider.setOnErrorListener(new ImageSlider.OnErrorListener() {
                @Override
                public boolean onError() {
                    //Error while the activity is not render ready
                    return mActivityStatus != ActivityStatus.ACTIVITY_ONRENDERREADY;
                }
            });
        } else {
            Log.d(TAG, "onVrEnvironmentVerifyCompleted() mLoadingAnimation.size() = 0");
        }
    }

    /**
     * Notify the VR activity is switched to resume
     *
     */
    @Override
    public void onVRActivityResume () {
        Log.d(TAG, "onVROverlayResume()");
        super.onVRActivityResume();
        // A resume arriving after triggerClientReady must not drop the status back to ONRESUME, or
        // getOverlaySurface and the other surface callbacks would start refusing while the
        // activity is actually rendering.
        if (mActivityStatus != ActivityStatus.ACTIVITY_ONRENDERREADY) {
            mActivityStatus = ActivityStatus.ACTIVITY_ONRESUME;
        }
        Log.d(TAG, "onVROverlayResume() mActivityStatus = " + mActivityStatus);
    }

    /**
     * Notify the VR activity is switched to pause
     *
     */
    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause() +++");
        // Set before super and before any teardown, so surface callbacks racing with the pause
        // already see the activity as not render ready and return early.
        mActivityStatus = ActivityStatus.ACTIVITY_ONPAUSE;
        super.onVRActivityPause();
        Log.d(TAG, "onVROverlayPause() setEnableFrameAvailable() +++");
        // Only frame-available delivery is switched off; the surfaces stay alive until
        // releaseOverlaySurfaces runs.
        if (mOverlaySurfaces != null) {
            mOverlaySurfaces.setEnableFrameAvailable(false);
        }
        Log.d(TAG, "onVROverlayPause() setEnableFrameAvailable() ---");

        Log.d(TAG, "onVROverlayPause() mImageSlider stop() +++");
        // Stopping the slider keeps it from pushing loading frames to native while the activity is
        // paused.
        if(mImageSlider != null) {
            mImageSlider.stop();
        }
        Log.d(TAG, "onVROverlayPause() mImageSlider stop() ---");

        // The service is told last, after local rendering inputs are already stopped.
        if (mOverlayServiceManager != null) {
            try {
                Log.d(TAG, "onVROverlayPause() mOverlayServiceManager onVROverlayPause() +++");
                mOverlayServiceManager.onVROverlayPause();
                Log.d(TAG, "onVROverlayPause() mOverlayServiceManager onVROverlayPause() ---");
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayPause() e = " + e);
            }
        }
        Log.d(TAG, "onVROverlayPause() ---");
    }

    /**
     * Do the clean works cannot be ignored while the VRActivity.onDestroy() is called.
     *
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Marked destroyed first, so isActivityDestroyed answers true and both bitmap draw
        // callbacks reject frames during the rest of teardown.
        mActivityStatus = ActivityStatus.ACTIVITY_ONDESTROY;
        super.onDestroy();
        if (mOverlayServiceManager != null) {
            try {
                // The destroy notice goes out before unbinding, while the proxy is still
                // connected.
                mOverlayServiceManager.onVROverlayDestroy();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayDestroy() e = " + e);
            }
        }
        mRebindConn.unbindService();

        // Cleared last; any callback that still arrives afterwards passes 0 to the native layer
        // instead of this activity's key.
        mContextId = 0;
    }

    /**
     * VRActivity will call this while Button events happen
     *
     * @param eventType Device event type
     * @param inputId Event device id
     */
    @Override
    public void onButtonEvent(int eventType, int inputId) {
        // The raw type is first converted with getNewEventType; the event reaches the service only
        // when both the converted type and the input id map to known enum values, and is otherwise
        // dropped without a log.
        int newEventType = VREventType.getNewEventType(eventType);
        if (mOverlayServiceManager != null) {
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(inputId)) {
                    VREventType t = VREventType.intToEnum(newEventType);
                    VRInputId id = VRInputId.intToEnum(inputId);
                    Log.d(TAG, "onButtonEvent() eventType = " + t + "inputId = " + id);
                    mOverlayServiceManager.onButtonEvent(t, id);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }

    /**
     * VRActivity will call this while Button events happen with device index
     *
     * @param type Device event type
     * @param id Event device id
     * @param deviceIndex Event device Index
     */
    @Override
    public void onButtonEvent(int type, int id, int deviceIndex) {
        // Sends up to two notifications: the typed onButtonDeviceEvent only when converted type
        // and id are both known, and the raw onReceiveEvent for every event with the original
        // unconverted type. An id outside VRInputId therefore still reaches onReceiveEvent.
        final int newEventType = VREventType.getNewEventType(type);
        if (mOverlayServiceManager != null) {
            try {
                if (VREventType.contains(newEventType) && VRInputId.contains(id)) {
                    VREventType eventType  = VREventType.intToEnum(newEventType);
                    VRInputId inputId = VRInputId.intToEnum(id);
                    Log.d(TAG, "onButtonEvent() eventType = " + eventType + " inputId = " + inputId);
                    mOverlayServiceManager.onButtonDeviceEvent(eventType, inputId, deviceIndex);
                }
                Log.d(TAG, "onButtonEvent() type = " + type + " id = " + id);
                mOverlayServiceManager.onReceiveEvent(type, id, deviceIndex);
            } catch (RemoteException e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
        }
    }

    /**
     * VRActivity will call this while ray move happen
     *
     * @param id Ray event id
     * @param x x value
     * @param y y value
     * @param deviceIndex Move device index
     */
    @Override
    public void onRayEvent(int id, float x, float y, int deviceIndex) {
        // Coordinates and device index pass through unchanged, with no activity-status check.
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onRayEvent(id, x, y, deviceIndex);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    /**
     * VRActivity will call this when the control mode is changed.
     *
     * @param mode Control mode
     */
    @Override
    public void onInteractionModeChange(int mode) {
        Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
        // Cached before the null check, so the value survives a disconnected service and is served
        // later through getInteractionMode.
        mInteractionMode = mode;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onInteractionModeChange(mode);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    /**
     * VRActivity will call this when the gaze trigger mode is changed.
     *
     * @param mode Gaze trigger type
     */
    @Override
    public void onGazeTriggerChange(int mode) {
        Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
        // Cached the same way as the interaction mode and served back through getGazeTriggerType.
        mGazeTriggerType = mode;
        if (mOverlayServiceManager != null) {
            try {
                mOverlayServiceManager.onGazeTriggerTypeChange(mode);
            } catch (RemoteException e) {
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    /**
     * Forwards a passthrough status change to the passthrough overlay service.
     *
     * @param action Passthrough action, 0 or 1.
     * @param isSync True for sync , false for async.
     */
    @Override
    public boolean onPassThroughStatusChanged(int action, boolean isSync) {
        Log.d(TAG, "onPassThroughStatusChanged() action = " + action + " sync = " + isSync);
        // True only when the service, the passthrough API and a supported action are all present
        // and setParameter returns without throwing; any exception, remote or not, is logged and
        // yields false.
        boolean res = false;
        try {
            if (mOverlayServiceManager != null) {
                // Fetched on every call rather than reused, so a passthrough service that appears
                // or disappears between calls is picked up.
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "onPassThroughStatusChanged() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data = new Bundle();
                    switch(action) {
                        // Actions 0 and 1 build the same three entries and differ only in the
                        // action value written into the bundle.
                        case 0:
                            data.putInt("action", action);
                            data.putBoolean("isSync", isSync);
                            data.putBoolean("isOpenXr", true);
                            mVRPassThroughOverlayApi.setParameter(data);
                            res = true;
                            break;
                        case 1:
                            data.putInt("action", action);
                            data.putBoolean("isSync", isSync);
                            data.putBoolean("isOpenXr", true);
                            mVRPassThroughOverlayApi.setParameter(data);
                            res = true;
                            break;
                        default:
                            // Actions other than 0 and 1 return false without contacting the
                            // passthrough service.
                            res = false; //No implement
                            break;
                    }
                } else {
                    Log.d(TAG, "onPassThroughStatusChanged() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onPassThroughStatusChanged() e = " + e);
        }
        Log.d(TAG, "onPassThroughStatusChanged() res = " + res);
        return res;
    }

    /**
     * Sets the passthrough quality on the passthrough overlay service.
     *
     * @param quality passthrough quality.
     */
    @Override
    public boolean setPassthroughQuality(int quality) {
        Log.d(TAG, "setPassthroughQuality() quality = " + quality);
        boolean res = false;
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "setPassthroughQuality() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data = new Bundle();
                    data.putInt("action", 6); //setPassThroughQuality()
                    data.putInt("quality", quality);
                    // setParameterV2 answers with a Bundle whose "result" entry decides the
                    // outcome; a reply without that key counts as false, and a null reply throws
                    // inside the try and ends as false.
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data);
                    res = result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "setPassthroughQuality() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPassthroughQuality() e = " + e);
        }
        Log.d(TAG, "setPassthroughQuality() res = " + res);
        return res;
    }

    /**
     * Sets the passthrough focus on the passthrough overlay service.
     *
     * @param focus passthrough focus.
     */
    @Override
    public boolean setPassthroughFocus(int focus) {
        Log.d(TAG, "setPassthroughFocus() focus = " + focus);
        boolean res = false;
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "setPassthroughFocus() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data = new Bundle();
                    data.putInt("action", 7); //setPassthroughFocus()
                    data.putInt("focus", focus);
                    // Same request shape as setPassthroughQuality, with the value under "focus"
                    // and the outcome read from the reply's "result" entry.
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data);
                    res = result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "setPassthroughFocus() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPassthroughFocus() e = " + e);
        }
        Log.d(TAG, "setPassthroughFocus() res = " + res);
        return res;
    }

    /**
     * Sets the passthrough scale on the passthrough overlay service.
     *
     * @param scale passthrough scale.
     */
    @Override
    public boolean setPassthroughScale(float scale) {
        Log.d(TAG, "setPassthroughScale() scale = " + scale);
        boolean res = false;
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "setPassthroughScale() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data = new Bundle();
                    data.putInt("action", 8); //setPassthroughScale()
                    data.putFloat("scale", scale);
                    // Same request shape again, with the float under "scale".
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data);
                    res = result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "setPassthroughScale() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPassthroughScale() e = " + e);
        }
        Log.d(TAG, "setPassthroughScale() res = " + res);
        return res;
    }

    /**
     * Sets the passthrough FSE on the passthrough overlay service.
     *
     * @param fse passthrough FSE.
     */
    @Override
    public boolean setPassthroughFSE(float fse) {
        Log.d(TAG, "setPassthroughFSE() fse = " + fse);
        boolean res = false;
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "setPassthroughFSE() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data = new Bundle();
                    data.putInt("action", 9); //setPassthroughFSE()
                    data.putFloat("fse", fse);
                    // Same request shape again, with the float under "fse".
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data);
                    res = result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "setPassthroughFSE() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "setPassthroughFSE() e = " + e);
        }
        Log.d(TAG, "setPassthroughFSE() res = " + res);
        return res;
    }

    /**
     * Enables or disables spectator recording on the overlay service and the passthrough overlay service.
     *
     * @return True if success.
     */
    @Override
    public boolean enableSpectatorRecording(boolean enable, int w, int h, float colorLeftBoundLaser, float colorRightBoundLaser, float colorTopBoundLaser, float colorBottomBoundLaser) {
        Log.d(TAG, "enableSpectatorRecording() enable = " + enable + " width = " + w + " height = " + h + " left = " + colorLeftBoundLaser + " right = " + colorRightBoundLaser + " top = " + colorTopBoundLaser + " bottom = " + colorBottomBoundLaser);
        // Three steps in order: resize both spectator surfaces to w by h, send the overlay service
        // an action 5000 bundle, then send the passthrough API the same values as action 10. Only
        // the passthrough reply decides the return, so when no passthrough API exists the method
        // returns false even though the overlay service was already told.
        try {
            if (mOverlayServiceManager != null) {
                // Skipped when no surface set exists, for example before triggerClientReady or
                // after releaseOverlaySurfaces; the two requests below are still sent.
                if (mOverlaySurfaces != null) {
                    mOverlaySurfaces.setSurfaceSize(HEADLOCKLAYER_SPECTATOR_ID, w, h);
                    mOverlaySurfaces.setSurfaceSize(WORLDLOCKLAYER_SPECTATOR_ID, w, h);
                }

                Bundle data = new Bundle();
                // Keys data through data7 carry the same values in the same order as the
                // passthrough bundle built below.
                data.putInt("id", 0);
                data.putInt("action", 5000);
                data.putBoolean("data", enable);
                data.putInt("data2", w);
                data.putInt("data3", h);
                data.putFloat("data4", colorLeftBoundLaser);
                data.putFloat("data5", colorRightBoundLaser);
                data.putFloat("data6", colorTopBoundLaser);
                data.putFloat("data7", colorBottomBoundLaser);
                Log.d(TAG, "enableSpectatorRecording() bundle = " + data);
                mOverlayServiceManager.setParameter(data);

                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                Log.d(TAG, "enableSpectatorRecording() mVRPassThroughOverlayApi = " + mVRPassThroughOverlayApi);
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data2 = new Bundle();
                    data2.putInt("action", 10);
                    data2.putBoolean("data", enable);
                    data2.putInt("data2", w);
                    data2.putInt("data3", h);
                    data2.putFloat("data4", colorLeftBoundLaser);
                    data2.putFloat("data5", colorRightBoundLaser);
                    data2.putFloat("data6", colorTopBoundLaser);
                    data2.putFloat("data7", colorBottomBoundLaser);
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data2);
                    boolean res = result.getBoolean("result", false);
                    Log.d(TAG, "enableSpectatorRecording() res = " + res);
                    return res;
                } else {
                    Log.d(TAG, "setPassthroughFSE() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "enableSpectatorRecording() e = " + e);
        }
        return false;
    }


    @Override
    public void notifySpectatorPassthroughRecordingPose(float[] data) {
        // Only arrays of exactly seven floats are sent; null or any other length returns without
        // contacting either service.
        if (data == null || data.length != 7) {
            return;
        }
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data2 = new Bundle();
                    // The bundle receives a copy, so later writes by the caller to its own array
                    // don't change what was queued.
                    float []data3 = data.clone();
                    data2.putInt("action", 11); //notifySpectatorPassthroughRecordingPose()
                    data2.putFloatArray("data", data3);
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data2);
                    result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "notifySpectatorPassthroughRecordingPose() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "notifySpectatorPassthroughRecordingPose() e = " + e);
        }
    }

    @Override
    public void notifySpectatorPassthroughRecordingPoseTs(long data) {
        // A zero timestamp returns at once without contacting the service.
        if (data == 0) {
            return;
        }
        try {
            if (mOverlayServiceManager != null) {
                mVRPassThroughOverlayApi = mOverlayServiceManager.getPassThroughCallback();
                if (mVRPassThroughOverlayApi != null) {
                    Bundle data2 = new Bundle();
                    data2.putInt("action", 12); //notifySpectatorPassthroughRecordingPoseTs()
                    data2.putLong("data", data);
                    Bundle result = mVRPassThroughOverlayApi.setParameterV2(data2);
                    result.getBoolean("result", false);
                } else {
                    Log.d(TAG, "notifySpectatorPassthroughRecordingPoseTs() cannot find mVRPassThroughOverlayApi, the PassThrough overlay service is not installed");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "notifySpectatorPassthroughRecordingPoseTs() e = " + e);
        }
    }

    /**
     * VRActivity will call this after onResume.
     *
     * @param id Overlay ID
     */
    @Override
    public void onOverlayShow(int id) {
        // Without a proxy the show request is dropped; nothing is queued for a later connection.
        if (mOverlayServiceManager == null) {
            return;
        }
        Log.d(TAG, "onOverlayEvent() Activity_onResume");
        try {
            mOverlayServiceManager.onOverlayShow(id);
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayShow() e = " + e);
        }
    }

    /**
     * VRActivity will call this after onPause.
     *
     * @param id Overlay ID
     */
    @Override
    public void onOverlayDismiss(int id) {
        // Same early exit as onOverlayShow when the service is disconnected.
        if (mOverlayServiceManager == null) {
            return;
        }
        Log.d(TAG, "onOverlayEvent() Activity_onPause");
        try {
            mOverlayServiceManager.onOverlayDismiss(id);
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayDismiss() e = " + e);
        }
    }

    /**
     * Called when the default trigger input id changes.
     *
     * @param id Input id
     */
    @Override
    public void onDefaultTriggerIdChanged(int id) {
        Log.d(TAG, "onDefaultTriggerIdChanged() id = " + id);
        if (mOverlayServiceManager == null) {
            return;
        }
        try {
            // Ids that don't map to a VRInputId are dropped without reaching the service.
            if (VRInputId.contains(id)) {
                VRInputId inputId = VRInputId.intToEnum(id);
                Log.d(TAG, "onDefaultTriggerIdChanged() inputId = " + inputId);
                mOverlayServiceManager.onDefaultTriggerIdChanged(inputId);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "onOverlayDismiss() e = " + e);
        }
    }

    /**
     * Release Surface and GLES related data.
     *
     */
    @Override
    public synchronized void releaseOverlaySurfaces() {
        // Synchronized with triggerClientReady and the surface callbacks, so no binder thread can
        // be handing out a surface while quit runs; afterwards getOverlaySurface returns null
        // until triggerClientReady builds a new set.
        Log.d(TAG, "releaseOverlaySurfaces() +++");
        mGazeSurfaces = null;
        if (mOverlaySurfaces != null) {
            mOverlaySurfaces.quit();
        }
        mOverlaySurfaces = null;
        Log.d(TAG, "releaseOverlaySurfaces() ---");
    }

    private void initLoading() {
        Log.d(TAG, "initLoading()");
        // Pushes only the first loading frame, so native holds a loading image before the slider,
        // which needs lost tracking to start, ever runs.
        if (mLoadingAnimation.size() > 0) {
            Bitmap bmp = mLoadingAnimation.get(0);
            if (bmp != null) {
                VRPlatform.nativeLoadingBitmap(mContextId, bmp);
            } else {
                Log.d(TAG, "initLoading() bitmap is null");
            }
        } else {
            Log.d(TAG, "initLoading() mLoadingAnimation.size() = 0");
        }
        Log.d(TAG, "initLoading() End");
    }

    private void initGaze() {
        // A fresh layout is inflated on every call and its bar reset to 0, so drawGaze always
        // paints a newly laid out view.
        mGazeRoot = (LinearLayout) mInflater.inflate(com.htc.vr.R.layout.gaze_layout, null);
        mGaze = (ProgressBar) mGazeRoot.findViewById(com.htc.vr.R.id.progressBar1);
        mGaze.setScaleX(1.0f);
        mGaze.setScaleY(1.0f);
        mGaze.setProgress(0);

        // The overlay is added only once per surface set; after releaseOverlaySurfaces and a new
        // triggerClientReady, the next call adds it to the new set.
        if (mOverlaySurfaces != null && mOverlaySurfaces.containsId(mGazeOverlayId) == false) {
            // Measured with no constraints so the surface size below matches the layout's natural
            // size.
            mGazeRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                              View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Non-merged type 2, the same settings getOverlaySurface would choose for id 2.
            mOverlaySurfaces.add(mGazeOverlayId, false, 2);
            mGazeSurfaces = mOverlaySurfaces.getSurface(mGazeOverlayId);
            mOverlaySurfaces.setSurfaceSize(mGazeOverlayId, mGazeRoot.getMeasuredWidth(), mGazeRoot.getMeasuredHeight());
        }
    }

    /**
     * Selects which of the two gaze surfaces receives the next frame.
     */
    private boolean mGazeSwapBuffer = false;
    private void drawGaze(int percentage) {
        // Runs initGaze first so the gaze pair exists in the current surface set before the checks
        // below.
        initGaze();
        // Any missing piece, such as no surface set or a pair with a null entry, only logs and
        // skips this frame.
        if (mGaze == null || mGazeRoot == null || mGazeSurfaces == null || mGazeSurfaces[0] == null || mGazeSurfaces[1] == null) {
            Log.d(TAG, "drawGaze() failed");
            return;
        }
        mGaze.setProgress(percentage);
        // Alternates buffers: the first call paints surface 0 and flips the flag, the next paints
        // surface 1; the flag flips even when drawViewOnSurface reports an error.
        drawViewOnSurface(mGazeSurfaces[mGazeSwapBuffer? 1: 0], mGazeRoot);
        mGazeSwapBuffer = !mGazeSwapBuffer;
    }

    /**
     * Notify the service if the client is resumed now.
     *
     */
    @Override
    public synchronized void onVROverlayResume() {
        // Synchronized like triggerClientReady, so a service-side resume can't interleave with the
        // local surface setup.
        Log.d(TAG, "onVROverlayResume() Begin");
        if (mOwner == null) {
            Log.d(TAG, "onVROverlayResume() mOwner = null !?");
            return;
        }

        Log.d(TAG, "onVROverlayResume() ActivityStatus = " + mActivityStatus);
        if (mOverlayServiceManager != null) {
            try {
                Log.d(TAG, "onVROverlayResume() registerCallback()");
                // The configuration connector is only inspected for logging; a missing attribute
                // or connector doesn't stop the calls below.
                if (mConfigConnector != null) {
                    if (mConfigConnector.getOverlayAttribute() == null) {
                        Log.d(TAG, "onVROverlayResume() attribute = null !?");
                    }
                } else {
                    Log.d(TAG, "onVROverlayResume() mConfigConnector = null !?");
                }
                Log.d(TAG, "onVROverlayResume() onVROverlayResume()");
                // Tells the service of the resume and then calls the service's own
                // triggerClientReady; this class's triggerClientReady is a separate method and
                // isn't invoked from here.
                mOverlayServiceManager.onVROverlayResume();
                Log.d(TAG, "onVROverlayResume() triggerClientReady()");
                mOverlayServiceManager.triggerClientReady();
            } catch (RemoteException e) {
                Log.d(TAG, "onVROverlayResume() e = " + e);
            }
        }
        Log.d(TAG, "triggerClientReady() End");
    }

    /**
     * Notify the service if the Unity is ready to start.
     *
     */
    @Override
    public synchronized void triggerClientReady() {
        // Order matters: register the callback so the service holds it, apply MSAA, build the
        // surface set with both spectator layers, show the first loading frame, draw an empty gaze
        // bar, and only then mark ONRENDERREADY. The surface callbacks refuse until that last step
        // and wait on this lock while it runs.
        Log.d(TAG, "triggerClientReady() Begin");
        if (mOwner == null) {
            Log.d(TAG, "triggerClientReady() mOwner = null !?");
            return;
        }

        // A registration skipped here because the proxy is still null isn't retried until the next
        // call of this method.
        registerCallback();

        setOverlayMSAAFromManifest();

        try {
            // If the constructor throws IllegalArgumentException, logged as a missing EGL context,
            // mOverlaySurfaces keeps its previous value and the status still becomes
            // ONRENDERREADY.
            mOverlaySurfaces = new OverlaySurfaces(mContextId, VRPlatform.nativeGetRenderConfig(mContextId));
            mOverlaySurfaces.add(HEADLOCKLAYER_SPECTATOR_ID, true, 3);
            mOverlaySurfaces.add(WORLDLOCKLAYER_SPECTATOR_ID, true, 3);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "triggerClientReady() egl context is null !?");
        }

        initLoading();
        // Draws the gaze bar at 0 percent so the gaze overlay and its surface pair exist before
        // the service starts sending percentages.
        drawGaze(0);

        mActivityStatus = ActivityStatus.ACTIVITY_ONRENDERREADY;
        Log.d(TAG, "triggerClientReady() mActivityStatus = " + mActivityStatus);
        Log.d(TAG, "triggerClientReady() End");
    }

    public void notifyControlMode(int mode) { }

    /**
     * Notify the service if the HMD has lost tracking.
     *
     */
    @Override
    public synchronized void onHMDLostTracking(boolean lost) {
        Log.d(TAG, "onHMDLostTracking() tracking = " + lost);
        if (mOwner == null) {
            Log.d(TAG, "onHMDLostTracking() mOwner = null !?");
            return;
        }

        // Lost tracking starts the loading slider and regained tracking stops it; without a slider
        // both branches only log.
        if (lost) {
            Log.d(TAG, "onHMDLostTracking() switch to loading");
            if (mImageSlider != null) {
                mImageSlider.start();
            }
        } else {
            Log.d(TAG, "onHMDLostTracking() switch to gaze");
            if (mImageSlider != null) {
                mImageSlider.stop();
            }
        }
    }

    /**
     * Measures the view with no constraints, allocates an ARGB_8888 bitmap of the measured size,
     * forces the view VISIBLE, lays it out and draws it; a view measuring zero in either dimension
     * yields null.
     */
    Bitmap getViewBitmap(final View view) {
        Bitmap bmp = null;
        // measure & layout to get the View's width & height
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
            bmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            // The view is left VISIBLE after drawing; its earlier visibility isn't restored.
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
        }
        return bmp;
    }

    /**
     * Paints a view into a Surface by measuring it unconstrained, locking the surface canvas,
     * laying the view out at its measured size, drawing and posting; a null view or surface and
     * any lock or post failure return InvalidView.
     */
    private VROverlayError drawViewOnSurface(Surface surface, final View view) {
        if (view == null) {
            return VROverlayError.InvalidView;
        }

        Canvas c;
        if (surface == null) {
            return VROverlayError.InvalidView;
        }

        // measure & layout to get the View's width & height
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        if (view.getMeasuredWidth() <= 0 && view.getMeasuredHeight() <= 0) {
            return VROverlayError.InvalidView;
        }

        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        try {
            // Passing null locks the whole surface; a failure here returns before layout, so there
            // is no canvas left to unlock.
            c = surface.lockCanvas(null);
        } catch (Exception e) {
            Log.w(TAG, "drawViewOnSurface() lockCanvas e = " + e);
            return VROverlayError.InvalidView;
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(c); // Draw your view on the canvas
        try {
            // Posting publishes the frame to the surface's consumer; if posting fails the drawing
            // is lost and InvalidView is returned.
            surface.unlockCanvasAndPost(c);
        } catch (Exception e) {
            Log.w(TAG, "drawViewOnSurface() unlockCanvasAndPost e = " + e);
            return VROverlayError.InvalidView;
        }
        return VROverlayError.None;
    }

    /**
     * Registers the callback stub with the service together with a fixed version string; skipped
     * silently when the proxy is null.
     */
    private void registerCallback() {
        if (mOverlayServiceManager != null) {
            try {
                Log.d(TAG, "registerCallback()");
                mOverlayServiceManager.registerCallbackVersion("5.3.0-u26", mOverlayActivityCallback);
            } catch (RemoteException e) {
                Log.d(TAG, "registerCallback() e = " + e);
            }
        }
    }

    /**
     * Keeps the two flag bits 4 and 8 and accepts only when 8 is set and 4 is clear: flags 8 gives
     * true, 12 gives false and 4 gives false.
     */
    private boolean isPublicPresentation(int flags) {
        return (flags & 0xc) == 8;
    }

    /**
     * Created as a field initializer, so it exists from construction on; the service invokes it
     * from binder threads, and most methods forward to VRPlatform with this activity's mContextId.
     */
    private IVROverlayActivityCallback mOverlayActivityCallback = new IVROverlayActivityCallback.Stub() {
        // One usage tracker shared by both bitmap draw methods and isLowMemory, so memory held by
        // one path affects the checks of the others.
        private BitmapUsage mBmpUsage = new BitmapUsage(0.25f);

        @Override
        public boolean isActivityDestroyed() throws RemoteException {
            boolean res = isDestroyed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityDestroyed " + res);
            return res;
        }

        @Override
        public boolean isActivityResumed() throws RemoteException {
            boolean res = isResumed();
            Log.d(TAG, "IVROverlayActivityCallback isActivityResumed " + res);
            return res;
        }

        @Override
        public int genOverlay(int type) throws RemoteException {
            // The native overlay id is returned as-is to the service, which uses it in every later
            // call.
            int id = VRPlatform.nativeCreateOverlay(mContextId, type);
            Log.d(TAG, "IVROverlayActivityCallback genOverlay() id = " + id);
            return id;
        }

        @Override
        public int regenOverlay(int id, int type) throws RemoteException {
            printActivityStatus("regenOverlay()");
            // A result of -1 while the activity is still render ready is only logged; the -1 is
            // returned unchanged.
            int res = VRPlatform.nativeRecreateOverlay(mContextId, id, type);
            Log.d(TAG, "regenOverlay() id = " + res);
            if (res == -1 && isRenderReady()) {
                Log.d(TAG, "In this case, unity already suspend but VRActivity has not yet been "
                           + "notified");
            }
            return res;
        }

        @Override
        public VROverlayError delOverlay(int id) throws RemoteException {
            printActivityStatus("delOverlay()");
            // The native status code is mapped to a VROverlayError with intToEnumType.
            int res = VRPlatform.nativeDestroyOverlay(mContextId, id);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public int getNextSerialNumber(int id) throws RemoteException {
            int res = VRPlatform.nativeGetNextSerialNumber(mContextId, id); // can block.
            return res;
        }

        @Override
        public int getTaskCountInQueueVRActivity() throws RemoteException {
            int res = VRPlatform.nativeGetTotalCountInQueue(mContextId);// can block.
            return res;
        }

        @Override
        public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bmp, int serialNumber)
                throws RemoteException {
            // A null bitmap is rejected before it is counted in mBmpUsage, so nothing needs
            // releasing on this path.
            if (bmp == null) {
                return VROverlayError.OverlayUnavailable;
            }

            // The bitmap's size is counted before the checks, so isOverUsage below already
            // includes this frame.
            int bmpPlusSize = mBmpUsage.plusSize(bmp);
            int res = VROverlayError.None.getValue();
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                // Each path that doesn't hand the frame to nativeWaitSetOverlay removes its serial
                // number, so the refused frame isn't left registered in the native queue.
                VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
                res = VROverlayError.OverlayUnavailable.getValue();
            } else if (mBmpUsage.isOverUsage() == true) {
                res = VROverlayError.OnLowMemory.getValue();
                VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
            } else {
                try {
                    res = VRPlatform.nativeWaitSetOverlay(mContextId, id, bmp, serialNumber);
                } catch (Exception e) {
                    Log.d(TAG, "asyncDrawBitmapToVRActivity(id=" + id + ", serialNumber="
                               + serialNumber + ") e = " + e);
                    VRPlatform.nativeRemoveOverlaySerialNumber(mContextId, id, serialNumber);
                    res = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            // Every branch that completes reaches this line, releasing the size counted by
            // plusSize together with the bitmap.
            mBmpUsage.recycleAndMinusBitmap(bmpPlusSize, bmp);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError drawBitmapToVRActivity(int id, Bitmap bmp) throws RemoteException {
            if (bmp == null) {
                return VROverlayError.OverlayUnavailable;
            }
            // Same checks as the asynchronous path but without serial numbers, so no native
            // cleanup is needed on refusal.
            int bmpPlusSize = mBmpUsage.plusSize(bmp);
            int res = VROverlayError.None.getValue();
            if (isDestroyed()) {
                Log.d(TAG, "isActivityDestroyed()");
                res = VROverlayError.OverlayUnavailable.getValue();
            } else if (mBmpUsage.isOverUsage() == true) {
                res = VROverlayError.OnLowMemory.getValue();
            } else {
                try {
                    res = VRPlatform.nativeSetOverlay(mContextId, id, bmp);
                } catch (Exception e) {
                    Log.d(TAG, "drawBitmapToVRActivity(id=" + id + ") e = " + e);
                    res = VROverlayError.OverlayUnavailable.getValue();
                }
            }
            mBmpUsage.recycleAndMinusBitmap(bmpPlusSize, bmp);

            return VROverlayError.intToEnumType(res);
        }

        @Override
        @Deprecated
        public VROverlayError asyncDrawBitmapToDashboard(Bitmap bmp, int serialNumber)
                throws RemoteException {
            // Dashboard methods return OverlayUnavailable without touching native state.
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        @Deprecated
        public VROverlayError drawBitmapToDashboard(Bitmap bmp) throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        @Deprecated
        public VROverlayError setDashboardPose(double[] floatarray) throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        public VROverlayError setBlendOverlayColor(int id, float fRed, float fGreen, float fBlue)
                throws RemoteException {
            // Per-overlay appearance setters pass values straight to native and map its code with
            // intToEnumType.
            int res = VRPlatform.nativeSetOverlayColor(mContextId, id, fRed, fGreen, fBlue);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float[] getBlendOverlayColor(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayColor(mContextId, id);
        }

        @Override
        public VROverlayError setBlendOverlayAlpha(int id, float fAlpha) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayAlpha(mContextId, id, fAlpha);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float getBlendOverlayAlpha(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayAlpha(mContextId, id);
        }

        @Override
        public VROverlayError setOverlayPose(int id, double[] floatarray) throws RemoteException {
            // The pose array is forwarded as-is; no length check is made on this side.
            int res = VRPlatform.nativeSetOverlayPose(mContextId, id, floatarray);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayAbsolutePosition(int id, double[] floatarray)
                throws RemoteException {
            // Absolute placement and tracked-device-relative placement go to two different native
            // entry points.
            int res = VRPlatform.nativeSetOverlayTransformAbsolute(mContextId, id, floatarray);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayFixedPosition(int id, double[] floatarray)
                throws RemoteException {
            int res =
                    VRPlatform.nativeSetOverlayTransformTrackedDeviceRelative(mContextId, id,
                                                                              floatarray);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public float[] getOverlayFixedPosition(int id) throws RemoteException {
            float[] floatarray =
                    VRPlatform.nativeGetOverlayTransformTrackedDeviceRelative(mContextId, id);
            return floatarray;
        }

        @Override
        public int getOverlayTransformType(int id) throws RemoteException {
            return VRPlatform.nativeGetOverlayTransformType(mContextId, id);
        }

        @Override
        public VROverlayError showOverlay(int id) throws RemoteException {
            printActivityStatus("showOverlay()");
            // Showing and hiding log the native code along with the id before mapping it.
            int res = VRPlatform.nativeShowOverlay(mContextId, id);
            Log.d(TAG, "showOverlay() id = " + id + " res = " + res);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        @Deprecated
        public VROverlayError showDashboard() throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        public VROverlayError hideOverlay(int id) throws RemoteException {
            printActivityStatus("hideOverlay()");
            int res = VRPlatform.nativeHideOverlay(mContextId, id);
            Log.d(TAG, "hideOverlay() id = " + id + " res = " + res);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public boolean isOverlayShow(int id) throws RemoteException {
            return VRPlatform.nativeIsOverlayShow(mContextId, id);
        }

        @Override
        public VROverlayError setSystemOverlayDuration(final int milliSeconds) {
            Log.d(TAG, "IVROverlayActivityCallback setSystemOverlayDuration() duration = "
                       + milliSeconds);
            // Not keyed by mContextId, unlike the per-overlay setters; the native return is mapped
            // like any status code.
            int duration = VRPlatform.nativeSetSystemOverlayDuration(milliSeconds);
            return VROverlayError.intToEnumType(duration);
        }

        @Override
        @Deprecated
        public VROverlayError hideDashboard() throws RemoteException {
            return VROverlayError.OverlayUnavailable;
        }

        @Override
        public VROverlayError setOverlayFocus(boolean enable) throws RemoteException {
            Log.d(TAG, "IVROverlayActivityCallback setOverlayFocus(), focus = " + enable);
            int res = VRPlatform.nativeSetOverlayFocus(mContextId, enable);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
            int res = VRPlatform.nativeSetShadowAlpha(mContextId, alpha);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
            int res = VRPlatform.nativeSetOverlaySize(mContextId, id, size);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayWidth(mContextId, id, width);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
            int res = VRPlatform.nativeSetOverlayHeight(mContextId, id, height);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public boolean isLowMemory() throws RemoteException {
            // Bitmap usage is checked first; only when it isn't exceeded is heap use measured.
            boolean res = mBmpUsage.isOverUsage();
            if (res == true) {
                return res;
            }

            Runtime info = Runtime.getRuntime();
            // Used heap as a percentage of the maximum, computed in long arithmetic: with 160 MB
            // used and 256 MB max, 16000 / 256 gives 62, not over 80, so false; 220 MB used gives
            // 85 and true.
            int mem = (int) Math.ceil((info.totalMemory() - info.freeMemory()) * 100L /
                        info.maxMemory());
            res = (mem > 80) ? true : false;
            Log.d(TAG, "isLowMemory() " + res);
            return res;
        }

        @Override
        public VROverlayError triggerRecenter() throws RemoteException {
            int res = 0;
            // Not keyed by mContextId; the native code is mapped like the others.
            res = VRPlatform.nativeResetZeroPose();
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public void setGazePercentage(int percentage) throws RemoteException {
            try {
                // Exceptions from drawing are swallowed here so a failed gaze frame never
                // propagates back to the service.
                drawGaze(percentage);
            } catch (Exception e) {
                Log.d(TAG, "setGazePercentage() e = " + e);
            }
        }

        @Override
        @Deprecated
        public int getNextDashboardSerialNumber() throws RemoteException { return 0; }

        @Override
        @Deprecated
        public boolean isDashboardShown() throws RemoteException { return false; }

        @Override
        @Deprecated
        public boolean isNativeDashboardCreated() throws RemoteException { return false; }

        @Override
        public VROverlayError setShowShadow(int id, boolean enable) throws RemoteException {
            int res = VRPlatform.nativeSetShowShadow(mContextId, id, enable);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public VROverlayError setShowGaze(int id, boolean enable) throws RemoteException {
            int res = VRPlatform.nativeSetShowGaze(mContextId, id, enable);
            return VROverlayError.intToEnumType(res);
        }

        @Override
        public int getInteractionMode() throws RemoteException {
            Log.d(TAG, "getInteractionMode");
            // Returns the cached value from onInteractionModeChange, or 1 if none has arrived.
            return mInteractionMode;
        }

        @Override
        public int getGazeTriggerType() throws RemoteException {
            Log.d(TAG, "getGazeTriggerType");
            return mGazeTriggerType;
        }

        /**
         * Retrieve Overlay surface(these surface aligned with Overlay ID).
         *
         * @param overlayId Overlay ID
         */
        @Override
        public Surface[] getOverlaySurface(final int overlayId) throws RemoteException {
            synchronized (VROverlayServiceManagerDecorator.this) {
                // This method locks the decorator, so it waits on triggerClientReady and
                // releaseOverlaySurfaces. Until the status is ONRENDERREADY and
                // surfaces exist, callers get null.
                Log.d(TAG, "getOverlaySurface mOverlaySurfaces = " + mOverlaySurfaces +
                           " isRenderReady() = " + isRenderReady() + " id = " + overlayId);

                if (mOverlaySurfaces == null || isRenderReady() == false) {
                    return null;
                }
                Log.d(TAG, "getOverlaySurface mOverlaySurfaces.containsId(" + overlayId +
                           ") = " + mOverlaySurfaces.containsId(overlayId));

                // Defaults for ids outside the layer block: non-merged type 2.
                boolean mergeLayer = false;
                int type = 2;
                // Head-locked, world-locked and spectator layers are merged layers
                if (overlayId >= HEADLOCKLAYER_LEFT_ID &&  overlayId <= WORLDLOCKLAYER_SPECTATOR_ID) {
                    // For example 1004 gets type 3 merged, while 2 or 1007 get type 2 non-merged.
                    type = 3;
                    mergeLayer = true;
                }

                // Surfaces are created on demand the first time the service asks for an id.
                if (mOverlaySurfaces.containsId(overlayId) == false) {
                    mOverlaySurfaces.add(overlayId, mergeLayer, type);
                }

                // An invalid surface is replaced by removing and re-adding it with the same id and
                // settings, so the caller gets a new Surface array.
                if (mOverlaySurfaces.isSurfaceValid(overlayId) == false) {
                    Log.d(TAG, "getOverlaySurface surface is invalid, re-generate surface.");
                    mOverlaySurfaces.remove(overlayId);
                    mOverlaySurfaces.add(overlayId, mergeLayer, type);
                }

                // Checked again so a failed add returns null instead of reaching getSurface for an
                // id that isn't there.
                if (mOverlaySurfaces.containsId(overlayId)) {
                    return mOverlaySurfaces.getSurface(overlayId);
                }
                return null;
            }
        }

        /**
         * Update Overlay Surface size.
         *
         * @param overlayId Overlay ID
         * @param width Overlay surface width
         * @param height Overlay surface height
         */
        @Override
        public void setOverlaySurfaceSize(final int overlayId, final int width, final int height) throws RemoteException {
            // Size requests before render ready or without a surface set are dropped, not stored
            // for later.
            synchronized (VROverlayServiceManagerDecorator.this) {
                if (mOverlaySurfaces == null || isRenderReady() == false) {
                    return;
                }
                mOverlaySurfaces.setSurfaceSize(overlayId, width, height);
            }
        }

        /**
         * Remove Overlay Surface by ID.
         *
         * @param overlayId Overlay ID
         */
        @Override
        public void removeOverlaySurface(final int overlayId) throws RemoteException {
            synchronized (VROverlayServiceManagerDecorator.this) {
                if (mOverlaySurfaces == null || isRenderReady() == false) {
                    return;
                }
                // Unknown ids are ignored, so removing twice is harmless.
                if (mOverlaySurfaces.containsId(overlayId) == false) {
                    return;
                }
                mOverlaySurfaces.remove(overlayId);
            }
        }

        /**
         * Returns the overlay client version code.
         *
         */
        @Override
        public synchronized int getClientVersion() throws RemoteException {
            // This synchronized modifier locks the callback stub itself, not the decorator that
            // the surface methods lock.
            return 5003000;
        }

        /**
         * Sets the fade out mode.
         *
         */
        @Override
        public void setFadeOutEnable(int value) {
            // Not keyed by mContextId; the value goes to a static VRPlatform method.
            VRPlatform.setFadeOutEnableStatic(value);
        }

        /**
         * Returns the fade out duration.
         *
         */
        @Override
        public int getFadeOutDuration() throws RemoteException {
            return VRPlatform.getFadeOutDuration(1);
        }

        /**
         * Returns the value requested by the "action" entry of the bundle.
         *
         */
        @Override
        public Bundle getParameter(Bundle data) throws RemoteException {
            // A null request gives null, and any action other than 1000 gives an empty Bundle.
            if (data == null) {
                return null;
            }

            Bundle result = new Bundle();
            // A missing "action" entry reads as 0, which matches no case and produces an empty
            // result.
            int action = data.getInt("action");

            Log.d(TAG, "getParameter() bundle = " + data);
            switch (action) {
                case 1000: //GET_CLIP_PLANES
                    float clipPlaneData[] = VRPlatform.nativeGetClippingPlaneBoundary(mContextId);
                    Log.d(TAG, "getParameter() data = " + Arrays.toString(clipPlaneData));
                    result.putFloatArray("result", clipPlaneData);
                    break;
                default:
                    break;
            }
            Log.d(TAG, "getParameter() result = " + result);
            return result;
        }

        /**
         * Applies the overlay setting selected by the "action" entry of the bundle.
         *
         */
        @Override
        public VROverlayError setParameter(Bundle data) throws RemoteException {
            if (data == null) {
                return VROverlayError.InvalidParameter;
            }

            // A missing "action" entry reads as 0 and so runs the flag case; a missing "id"
            // returns InvalidParameter before any action runs.
            int action = data.getInt("action");
            int id = data.getInt("id", -1);
            int status;
            if (id == -1) {
                return VROverlayError.InvalidParameter;
            }
            int res = 0;
                switch (action) {
                    case 0: //SET_FLAG
                        // A missing "data" entry reads as 0 and is passed to native as the flag
                        // value.
                        status = data.getInt("data");
                        Log.d(TAG, "setParameter() action = " + action + " flags = " + status);
                        res = VRPlatform.nativeSetOverlayFlags(mContextId, id, status);
                        return VROverlayError.intToEnumType(res);
                    case 1: //SET_CROP
                        // A missing crop array is rejected before any native call.
                        float crop[] = data.getFloatArray("data");
                        if (crop == null) {
                            return VROverlayError.InvalidParameter;
                        }
                        Log.d(TAG, "setParameter() action = " + action + " data = " + Arrays.toString(crop));
                        res = VRPlatform.nativeSetOverlayCrop(mContextId, id, crop);
                        return VROverlayError.intToEnumType(res);
                    case 2: //set surface pose
                        float[] floatarray0;
                        floatarray0 = data.getFloatArray("data");
                        if (floatarray0 == null) {
                            return VROverlayError.InvalidParameter;
                        }
                        long predictPosePoint0 = data.getLong("data2");
                        // The pose is stored only for ids already in the surface set; other ids
                        // are ignored, and the return below is the same either way.
                        if (mOverlaySurfaces != null && mOverlaySurfaces.containsId(id) == true) {
                            mOverlaySurfaces.setSurfacePose(id, floatarray0, predictPosePoint0);
                        }
                        return VROverlayError.RequestFailed;
                    case 3: //SET_PASSTHROUGH_SERVICE_STATUS
                        status = data.getInt("data");
                        Log.d(TAG, "setParameter() action = " + action + " status = " + status);
                        res = VRPlatform.nativeSetPassThroughOverlayServiceStatus(mContextId, id, status);
                        return VROverlayError.intToEnumType(res);
                    case VROverlayParameter.ACTION_SET_SHOW_PASSTHROUGH_CONTROLLER:
                        // A missing "data" entry reads as false.
                        boolean show = data.getBoolean("data");
                        Log.d(TAG, "setParameter() action = " + action + " show = " + show);
                        res = VRPlatform.nativeSetShowPassThroughController(mContextId, show);
                        return VROverlayError.intToEnumType(res);
                    case VROverlayParameter.ACTION_SET_PASSTHROUGH_RAY_BEGIN_SHIFT:
                        float shift = data.getFloat("data");
                        Log.d(TAG, "setParameter() action = " + action + " shift = " + shift);
                        res = VRPlatform.nativeSetPassThroughRayBeginShift(mContextId, shift);
                        return VROverlayError.intToEnumType(res);
                    case 7: //set surface pose
                        float[] floatarray;
                        floatarray = data.getFloatArray("data");
                        if (floatarray == null) {
                            return VROverlayError.InvalidParameter;
                        }
                        long predictPosePoint = data.getLong("data2");
                        // Same handling as action 2: pose stored only for existing surfaces, same
                        // return in both cases.
                        if (mOverlaySurfaces != null && mOverlaySurfaces.containsId(id) == true) {
                            mOverlaySurfaces.setSurfacePose(id, floatarray, predictPosePoint);
                        }
                        return VROverlayError.RequestFailed;
                    case 8: //SET_SURFACE_SIZE
                        int index = data.getInt("data");
                        int width = data.getInt("data2");
                        int height = data.getInt("data3");

                        Log.d(TAG, "setParameter() action = " + action + " id = " + id + " index = " + index + " width = " + width + " height = " + height);
                        // Applied only when render ready with a surface set; None is returned
                        // either way.
                        if (mOverlaySurfaces != null && isRenderReady() == true) {
                            mOverlaySurfaces.setSurfaceSize(id, index, width, height);
                        }
                        return VROverlayError.None;
                    case 20: //UNLOCK_RENDER_DELAY
                        // Defaults to false when the entry is absent.
                        boolean bDelay = data.getBoolean("data", false);
                        Log.d(TAG, "setParameter() action = " + action + " unlock = " + bDelay);
                        res = VRPlatform.nativeUnlockRenderDelay(mContextId, bDelay);
                        return VROverlayError.intToEnumType(res);
                    case 30: //SET_OVERLAY_QUALITY
                        // Defaults to quality 1 when the entry is absent.
                        int quality = data.getInt("data", 1);
                        Log.d(TAG, "setParameter() action = " + action + " quality = " + quality);
                        res = VRPlatform.nativeSetOverlayQuality(mContextId, id, quality);
                        return VROverlayError.intToEnumType(res);
                    case 40: //SET_OVERLAY_TRACKER_POLICIES
                        Log.d(TAG, "setParameter() action = " + action);
                        try {
                            // Any parse or native exception, and a null parse result, end as
                            // RequestFailed.
                            ArrayList<VROverlayTrackerPolicy> policy = VROverlayTrackerPolicy.parseJsonToArrayList(data.getString("data"));
                            if (policy != null) {
                                // Sized to the parsed list, so a null entry leaves a null slot in
                                // the array handed to native.
                                VROverlayTrackerPolicy []policyArray = new VROverlayTrackerPolicy[policy.size()];
                                for (int i = 0; i < policy.size(); i++) {
                                    VROverlayTrackerPolicy p = policy.get(i);
                                    if (p != null) {
                                        // Each policy is cloned before being placed in the array.
                                        policyArray[i] = p.clone();
                                        Log.d(TAG, "setParameter() action = " + action + " Policy = [" + policyArray[i].getTrackerId() + "," + policyArray[i].isNeedShowTracker() + "," + policyArray[i].isNeedShowVirtualWall() + "]");
                                    }
                                }
                                res = VRPlatform.nativeSetTrackerPolicies(mContextId, id, policyArray);
                                return VROverlayError.intToEnumType(res);
                            } else {
                                Log.d(TAG, "");
                                return VROverlayError.RequestFailed;
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "setParameter() action = " + action + " exception = " + e.toString());
                            return VROverlayError.RequestFailed;
                        }
                    case 10: //OVERLAY_SETTING_HEAD_CATCHUP_ENABLE
                        // Head and controller catch-up switches travel together in one call;
                        // missing entries read as false.
                        boolean headEnable = data.getBoolean("data");
                        boolean controllerEnable = data.getBoolean("data2");
                        Log.d(TAG, "setParameter() action = " + action + " enable = " + headEnable);
                        res = VRPlatform.nativeEnableHeadCatchup(mContextId, id, headEnable, controllerEnable);
                        return VROverlayError.intToEnumType(res);
                    case 11: //OVERLAY_SETTING_HEAD_CATCHUP_START_RADIAN
                        // Read as a double; a missing entry reads as 0.0.
                        double radianStart = data.getDouble("data");
                        Log.d(TAG, "setParameter() action = " + action + " radian = " + radianStart);
                        res = VRPlatform.nativeSetHeadCatchupStartRadian(mContextId, id, radianStart);
                        return VROverlayError.intToEnumType(res);
                    case 12: //OVERLAY_SETTING_HEAD_CATCHUP_STOP_RADIAN
                        double radianFreeze = data.getDouble("data");
                        Log.d(TAG, "setParameter() action = " + action + " radian = " + radianFreeze);
                        res = VRPlatform.nativeSetHeadCatchupStopRadian(mContextId, id, radianFreeze);
                        return VROverlayError.intToEnumType(res);
                    case 13: //OVERLAY_SETTING_HEAD_CATCHUP_ACCELERATE_RADIAN
                        double radianSpeed = data.getDouble("data");
                        Log.d(TAG, "setParameter() action = " + action + " radian = " + radianSpeed);
                        res = VRPlatform.nativeSetHeadCatchupStartAccelerateRadian(mContextId, id, radianSpeed);
                        return VROverlayError.intToEnumType(res);
                    default:
                        break;
                }
            // Actions without a case fall through to RequestFailed.
            return VROverlayError.RequestFailed;
        }
    };
}
