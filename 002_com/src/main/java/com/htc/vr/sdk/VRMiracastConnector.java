/*
 * Decides whether to mirror the VR screen onto an external presentation display, using a
 * mirror-screen setting read on a background handler thread. onCreate reads the projectVrScreen
 * manifest flag, turns projection off when the installed service package is new enough, blanks the
 * external screen if projection stays on, and starts the handler thread. A settings check runs
 * only once the client is ready (triggerClientReady) and the activity is in the foreground
 * (resume). Its result goes to registered callbacks on the UI thread, which then either shows the
 * mirror of the configured type and listens for display changes, or removes the blank. Pause stops
 * the mirror, and destroy removes the blank and quits the handler looper.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;

import java.util.Vector;

import org.json.JSONObject;

public class VRMiracastConnector extends VRBaseServiceConnector {

    private static final String TAG = VRMiracastConnector.class.getSimpleName();
    private static final boolean DEBUG = false;
    private VRShowOnExternalDisplay mVRShowOnExternalDisplay = null;
    private DisplayManager mDisplayerManager = null;
    private DisplayManager.DisplayListener mDisplayerListener = null;
    private boolean isClientReady = false;
    private boolean isForeground = false;
    private MirrorScreenSetting mSettings = null;
    private boolean mIsProjectVrScreen = true; // AndroidManifest.xml meta-data "projectVrScreen".
    /**
     * Created in onCreate; checkSettingAsync posts to it, so onCreate must run before any resume
     * or client-ready signal.
     */
    private Handler mHandler = null;
    /**
     * Vector synchronizes access, so callbacks can be added from any thread while the UI thread
     * iterates over them.
     */
    private Vector<Callback> mCallbacks = new Vector<>();
    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private static final int OEM_TARGET_VERSION_STREAM = 3001094; // targeted version

    public VRMiracastConnector(VRActivityDecorator decorator) {
        mDecorator  = decorator;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        mOwner = activity;
        mVRShowOnExternalDisplay = new VRShowOnExternalDisplay(mOwner);
        if (!DEBUG) {
            try {
                // Any exception here, such as an application with no meta-data bundle, leaves the
                // default of true.
                ApplicationInfo appInfo = mOwner.getPackageManager().getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA);
                mIsProjectVrScreen = appInfo.metaData.getBoolean("projectVrScreen", true);
            } catch (Exception ex) {
                Log.e(TAG, "Exception when read 'projectVrScreen' meta-data from AndroidManifest.xml");
            }
            Log.i(TAG, "projectVrScreen = " + mIsProjectVrScreen);

            // Stays 0 when the service package is not installed, so the manifest value then
            // decides.
            int serviceVersionCode = 0;
            PackageManager manager = mOwner.getPackageManager();
            try {
                PackageInfo serviceApk = manager.getPackageInfo(SERVICE_PACKAGE_NAME, 0);
                serviceVersionCode = serviceApk.versionCode;
                Log.d(TAG, "service version " + serviceVersionCode);
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, ex.toString());
            }

            // A service version of 3001094 or higher turns projection off whatever the manifest
            // says.
            if (serviceVersionCode >= OEM_TARGET_VERSION_STREAM) {
                mIsProjectVrScreen = false;
            }
        } // #ifndef DEBUG

        // By default, turn on blanking screen
        if (mIsProjectVrScreen) {
            mVRShowOnExternalDisplay.showBlank(true);
        }

        // Initializing handler
        HandlerThread thread = new HandlerThread(VRConfigServiceConnector.class.getSimpleName() + " Thread");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume");
        // Resume alone does not start a check; the client-ready flag must also be set.
        isForeground = true;
        checkSettingAsync();
    }

    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause");
        isForeground = false;
        // Clearing the ready flag means a new triggerClientReady is needed after the next resume
        // before any check runs.
        isClientReady = false;
        stopCastIfNeeded(true);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // By default, turn off blanking screen
        mVRShowOnExternalDisplay.showBlank(false);
        if (mHandler != null) {
            mHandler.getLooper().quitSafely();
        }
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean bRet) {
        super.onVrEnvironmentVerifyCompleted(bRet);
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        // The flag is set on the UI thread, the same thread that writes the foreground flag in
        // resume and pause.
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            isClientReady = true;
                checkSettingAsync();
            }
        });
    }

    private void checkSettingAsync() {
        if (isClientReady && isForeground) {
                mHandler.post(mCheckSettingAsync);
        }
    }

    private Runnable mCheckSettingAsync = new Runnable() {
        @Override
        public void run() {
            // The setting is read on the handler thread, and mSettings is then used on the UI
            // thread.
            mSettings = getMirrorScreenSetting();

            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Callback
                    if (mCallbacks.size() > 0) {
                        Log.i(TAG, "Call callback");
                        for (Callback callback : mCallbacks) {
                            callback.onGetMirrorScreenSettingFinish(mSettings);
                        }
                    }

                    if ((!DEBUG)) {
                        // Type -1 is the default when the key is missing or not an integer. A
                        // setting with no config node has enable false, so it also takes the else
                        // branch.
                        if (mSettings.enable && mIsProjectVrScreen && (mSettings.type != -1)) {
                            mVRShowOnExternalDisplay.showBlank(true);
                            mVRShowOnExternalDisplay.show(true, mSettings.type);
                            registerDisplayEvent();
                        } else {
                            // Not allowed
                            // - Mirror screen setting is disabled.
                            // - not project vr screen.
                            // - mirror screen type is not available.
                            mVRShowOnExternalDisplay.showBlank(false);
                        }
                    }
                }
            });
        }
    };

    private void stopCastIfNeeded(boolean forceCheckable) {
        // When activity goes into background, stop getting display event
        if (!isForeground) {
            unregisterDisplayListener();
        }

        mVRShowOnExternalDisplay.show(false);
    }

    private void registerDisplayEvent() {
        if (mDisplayerManager == null) {
            mDisplayerManager = (DisplayManager)mOwner.getSystemService(Context.DISPLAY_SERVICE);
        }

        if (mDisplayerManager == null) {
            return;
        }

        // Created and registered once per unregister cycle. Because the handler is null, the
        // events arrive on the looper of the registering thread, which is the UI thread here.
        if (mDisplayerListener == null) {
            mDisplayerListener = new DisplayManager.DisplayListener() {
                // -1 means no presentation display is being tracked.
                int presentDisplayId = -1;  // Present display id
                public final void onDisplayAdded(int displayId) {

                    // DISPLAY_FLAG_PRESENTATION
                    Display display = mDisplayerManager.getDisplay(displayId);
                    if (display == null) {
                        return;
                    }
                    // FLAG_PRESENTATION marks a candidate; a name check can still reject it.
                    boolean isPresentation = (display.getFlags() & Display.FLAG_PRESENTATION) != 0;
                    // Overlay and HDMI displays are not treated as presentation displays
                    if (display.getName().contains("Overlay")) {
                        isPresentation = false;
                    } else if (display.getName().contains("HDMI")) {
                        isPresentation = false;
                    }
                    Log.i(TAG, "onDisplayAdded() " + displayId + " is presentation " + isPresentation);

                    // Only a qualifying display is recorded and starts a new check, and that check
                    // still needs the ready and foreground flags.
                    if (isPresentation) {
                        presentDisplayId = displayId;
                        checkSettingAsync();
                    }
                }

                public final void onDisplayRemoved(int displayId) {
                    Log.i(TAG, "onDisplayRemoved() " + displayId);

                    // Casting stops only when the tracked display is removed, but the blank is
                    // hidden on any removal.
                    if (presentDisplayId == displayId) {
                        presentDisplayId = -1;
                        stopCastIfNeeded(false);
                    }

                    // Hide blank view
                    mVRShowOnExternalDisplay.showBlank(false);
                }

                public final void onDisplayChanged(int displayId) {
                    Log.i(TAG, "onDisplayChanged() " + displayId);
                }
            };

            mDisplayerManager.registerDisplayListener(mDisplayerListener, null);
        } // #fi mDisplayerListener
    }

    private void unregisterDisplayListener() {
        if (mDisplayerManager != null && mDisplayerListener != null) {
            mDisplayerManager.unregisterDisplayListener(mDisplayerListener);
            // Clearing both lets the next registerDisplayEvent fetch the service again and build a
            // new listener whose tracked id starts at -1.
            mDisplayerManager = null;
            mDisplayerListener = null;
        }
    }

    private boolean getBooleanSetting(JSONObject json, String name) {
        boolean enable = false;
        try {
            // The value is read as a string, so a JSON true or the text "true" in any case gives
            // true. A missing key or any other text gives false.
            enable = Boolean.valueOf(json.getString(name));
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex);
        }
        return enable;
    }

    private int getIntSetting(JSONObject json, String name, int defaultValue) {
        int type = defaultValue;
        try {
            // A JSON number 3 or the text "3" gives 3, while "3.5" or a missing key throws and
            // returns the default.
            type = Integer.valueOf(json.getString(name));
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex);
        }
        return type;
    }

    private float getFloatSetting(JSONObject json, String name, float defaultValue) {
        float value = defaultValue;
        try {
            // getDouble accepts a number or numeric text; the result is narrowed to float.
            value = (float) json.getDouble(name);
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex);
        }
        return value;
    }

    public void registerCallback(Callback cb) {
        // Null and already-registered callbacks are ignored, so each one is called at most once
        // per check.
        if (cb != null) {
            if (!mCallbacks.contains(cb)) {
                mCallbacks.add(cb);
            }
        }
    }

    /**
     * Always returns a fresh object. With an empty or missing config value, every field keeps its
     * Java default (enable false, type 0). A parse failure keeps only the fields set before the
     * exception.
     */
    private MirrorScreenSetting getMirrorScreenSetting() {
        MirrorScreenSetting settings = new MirrorScreenSetting();

        try {
            String value = getConfigValue("mirror_screen_setting");
            if ((value != null) && !value.isEmpty()) {
                JSONObject json = new JSONObject(value);

                settings.enable = getBooleanSetting(json, "mirror_screen_enable");
                settings.type = getIntSetting(json,"mirror_screen_type", -1);

                // Bit mask
                settings.workaround1 = getIntSetting(json, "mirror_screen_workaround1", 0b01);

                // Content mirroring
                settings.mirrorContentEnable = getBooleanSetting(json, "mirror_content_enable");
                settings.mirrorContentFps = getIntSetting(json, "mirror_content_fps", 30);

                // Seting for mirroring content
                float scaleMax = getFloatSetting(json, "mirror_screen_scale_max", 0.f);

                // Update display capture
                VRPlatform.nativeScreenshotSetConfig(scaleMax);

            } else {
                Log.i(TAG, "Cannot find setting node");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Parsing setting exception = " + ex);
        }

        return settings;
    }

    /**
     * Invoked on the UI thread after each completed settings check, before the mirror decision is
     * applied.
     */
    public interface Callback {
        void onGetMirrorScreenSettingFinish(MirrorScreenSetting mirrorScreenSetting);
    }

    /**
     * Non-static inner class, so instances belong to a connector; fields not set from the config
     * keep their Java defaults.
     */
    public class MirrorScreenSetting {
        public boolean enable;
        public int type;
        public int workaround1; // Bit map

        public boolean mirrorContentEnable; // enable/disable mirror content
        public int mirrorContentFps;
    }
}
