/*
 * Lets a privileged remote service request screenshots, screen recording and streaming of the VR
 * view into a Surface it supplies, and carries those requests out through the native VR platform.
 * Lifecycle callbacks and the client ready/pause triggers all funnel into registerToOEM. It
 * registers the Binder client stub only when an OEM binder is known, the client is ready and no
 * registration is held, and it picks the registration call by the installed service package's
 * versionCode. Remote calls are checked against the calling UID on the Binder thread and then
 * posted to the owner's UI thread. There startStream, stopStream and changeParams share mDisplayId
 * as the single stream-active marker, where negative means idle. A start that arrives while the
 * client is paused is kept in mNeedRecover and replayed by onClientReady.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

public class VRSystemRecordService extends VRBaseServiceConnector {
    private static final String TAG = "VRSystemRecordService";

    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    /**
     * Thresholds compared with the service package's versionCode in registerToOEM and
     * onVRActivityPause; a higher code selects a richer registration call and turns on more
     * features.
     */
    private static final int OEM_TARGET_VERSION_2 = 3000000 + 3;
    private static final int OEM_TARGET_VERSION_STREAM = 3000000 + 1094;
    private static final int OEM_TARGET_VERSION_STREAM_ICON = 4000000 + 1000;
    private static final int OEM_TARGET_VERSION_SPECTATOR = 5000000 + 4;

    /**
     * Bit flags of the types mask passed to startStreaming and setTypes; convertTypeToOption
     * inspects only the recording bit.
     */
    private final static int OEM_TYPE_RECORDING = 1;
    private final static int OEM_TYPE_MIRACAST = 2;
    private final static int OEM_TYPE_STREAMING = 4;

    /**
     * Parameters of the current or pending virtual display, kept so startRecordNative can replay
     * them after a client pause.
     */
    private Surface mSurface = null;
    private int mViewType = -1;
    /**
     * Stays -1 whenever no virtual display exists; every stream method tests mDisplayId < 0 to
     * decide whether a stream is active.
     */
    private int mDisplayId = -1;
    private int mOption = -1;
    private int mFps = -1;
    private Bitmap mTypeIcon = null;
    /**
     * Set when a display must be created, or recreated, once the client is ready again.
     */
    private boolean mNeedRecover = false;
    private boolean mIsClientReady = false;
    private int mServerVerCode = 0;
    /**
     * -1 means no preference; any other value replaces the view type a remote caller passes.
     * registerToOEM sets it from manifest metadata.
     */
    private int mPreferViewType = -1;
    private boolean mIsSecure = false;

    private IVRCustomizedOEMService_api1 mOEMInternalBinder = null;
    /**
     * Records that the OEM binder went away while one was held, so the next non-null binder
     * triggers re-registration.
     */
    private boolean isOemBinderDie = false;
    /**
     * Identifies this activity to the native streaming-icon call; onCreate sets it from the
     * owner's identity hash.
     */
    private int mContextId = 0;
    /**
     * When true, startRecordNative passes mTypeIcon to native after creating a display;
     * registerToOEM resets it from the server version and setTypeIcon forces it on.
     */
    private boolean mNewStyleIcon = true;

    /**
     * Keeps registerToOEM from registering twice; onUnregisterOem clears it.
     */
    private boolean bound2oem = false;
    /**
     * The remote service calls into this stub on Binder threads, so each method checks the caller
     * first and then moves state changes to the UI thread.
     */
    private IVRCustomizedOEMClient_api1 mCustomizedOEMClient = new IVRCustomizedOEMClient_api1.Stub() {
        public void screenshot(final int paramViewType) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::screenshot");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screenshot");
                return;
            }

            // The native request is made on the UI thread; if it is refused, a null bitmap is sent
            // so the requester still gets an answer.
            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    // send an empty screenshot when the native request cannot be issued
                    if (!VRPlatform.nativeTakeScreenshotAsync(0, paramViewType)) {
                        // sendScreenshot makes a remote call, so it runs on a new thread instead
                        // of the UI thread.
                        Thread sender = new Thread(new Runnable() {
                            public void run() {
                                sendScreenshot(null);
                            }
                        });
                        sender.start();
                    }
                }
            });
        }

        public boolean startScreenRecord(final Surface inputSurface, int viewType) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::startScreenRecord");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen record");
                return false;
            }
            // A manifest preference wins over the caller's view type; e.g. mPreferViewType 1 with
            // viewType 0 records view 1.
            final int paramViewType = (mPreferViewType != -1) ? mPreferViewType : viewType;

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    // Recording always uses 30 fps and the recording type bit, which
                    // convertTypeToOption turns into option 1.
                    startStream(inputSurface, paramViewType, 30, OEM_TYPE_RECORDING);
                }
            });
            // true only means the request was accepted and queued; startStream can still reject it
            // when a stream is already active, and native creation can still fail.
            return true;
        }

        public boolean stopScreenRecord() {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::stopScreenRecord");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen record");
                return false;
            }

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    stopStream();
                }
            });
            return true;
        }

        public boolean startStreaming(final Surface inputSurface, int viewType, final int paramFps, final int paramTypes) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::startStreaming");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return false;
            }
            final int paramViewType = (mPreferViewType != -1) ? mPreferViewType : viewType;

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    startStream(inputSurface, paramViewType, paramFps, paramTypes);
                }
            });

            return true;
        }

        public void setTypes(final int paramTypes) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::setTypes");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return;
            }

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    // -1 fps tells changeParams to leave the frame rate unchanged.
                    changeParams(-1, paramTypes);
                }
            });
        }

        public void setFrameRate(final int paramFps) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::setFrameRate");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return;
            }

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    // -1 types makes convertTypeToOption return -1, so the stored option stays as
                    // it is.
                    changeParams(paramFps, -1);
                }
            });
        }

        public boolean stopStreaming() {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::stopStreaming");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return false;
            }

            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    stopStream();
                }
            });
            return true;
        }

        public boolean setTypeIcon(Bitmap icon) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::setTypeIcon " + icon);
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return false;
            }

            // An explicit icon turns on icon passing even when the server version had turned it
            // off.
            mNewStyleIcon = true;
            mTypeIcon = icon;
            // With no active display the icon is only stored, and startRecordNative applies it
            // when a display is next created.
            if (mDisplayId < 0) {
                Log.d(TAG, "not in system stream state");
                return true;
            }

            VRPlatform.nativeSetStreamingIcon(mContextId, mTypeIcon);
            return true;
        }

        public boolean setupConfig(Bundle props) {
            Log.d(TAG, "IVRCustomizedOEMClient_api1::setupConfig");
            if (!checkAccessRight()) {
                Log.d(TAG, "caller " + Binder.getCallingUid() + " is not allow to access screen streaming");
                return false;
            }

            // fov must hold at least four floats. Absent width and height read as 0.
            float[] fov = props.getFloatArray("fov");
            int width = props.getInt("width");
            int height = props.getInt("height");
            int fps = props.getInt("fps", 30);
            // fps falls back to 30 when the key is absent or the value is below 1; e.g. 0 becomes
            // 30.
            if (fps < 1) {
                Log.d(TAG, "input invalid fps, set to default");
                fps = 30;
            }
            VRPlatform.nativeCastSetupConfig(fov[0], fov[1], fov[2], fov[3], width, height, fps);
            return true;
        }

        // The caller passes if the package resolved from its UID is installed as a system app, or
        // if it shares the signing certificate of the "android" platform package.
        private boolean checkAccessRight() {
            Context context = mOwner.getApplicationContext();
            PackageManager pm = context.getPackageManager();
            // get caller package name
            String callerPackage = pm.getNameForUid(Binder.getCallingUid());

            boolean allowAccess = isSystemApp(callerPackage);

            if (!allowAccess) {
                allowAccess = (pm.checkSignatures("android", callerPackage) == PackageManager.SIGNATURE_MATCH);
            }
            return allowAccess;
        }
    };

    public VRSystemRecordService(VRActivityDecorator decorator) {
        mDecorator = decorator;
    }

    public void onCreate(Activity owner, Bundle savedInstanceState) {
        mOwner = owner;
        // Computed once per owner, so every stream of this activity reports the same id to native.
        mContextId = System.identityHashCode(mOwner);
    }

    public void onUpdateSecure(boolean secure){
        Log.d(TAG,"onUpdateSecure "+secure);
        mIsSecure = secure;
    }

    public void onVRActivityResume() {
        // A no-op unless an OEM binder is known, the client is ready and no registration is held.
        registerToOEM(); // setup OEM features
    }

    public void onVRActivityPause() {
        // The field is read once, so the null check and the remote calls use the same binder.
        IVRCustomizedOEMService_api1 service = mOEMInternalBinder;
        if (service == null) {
            Log.w(TAG, "Invalid OEM binder");
            return;
        }

        try {
            // The unregister call matches the registration style registerToOEM picked for the same
            // version code.
            if (mServerVerCode >= OEM_TARGET_VERSION_2) {
                service.unregisterClientLocked(mCustomizedOEMClient);
                Log.d(TAG, "unregisterLocked from oem success");
            }
            else {
                service.unregisterClient();
                Log.d(TAG, "unregister from oem success");
            }
            // Reached only if unregistering did not throw; it clears the bound flag and tears down
            // any active stream, so the next resume registers afresh.
            onUnregisterOem();
        }
        catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    public void onVrEnvironmentVerifyCompleted(boolean supportVrApp) {
        registerToOEM();
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");
        // The state change runs on the UI thread, like every other stream-state change.
        mOwner.runOnUiThread(new Runnable() {
            public void run() {
                onClientReady();
            }
        });
    }

    private void onClientReady() {
        mIsClientReady = true;
        registerToOEM();

        if (!mNeedRecover)
            return;

        mNeedRecover = false;
        Log.d(TAG, "recover previous record");
        // A display left from before the pause is removed so startRecordNative builds a fresh one
        // from the stored parameters.
        if (mDisplayId >= 0) {
            VRPlatform.nativeVirtualDisplayRemove(mDisplayId);
            mDisplayId = -1;
        }
        startRecordNative();
    }

    public void triggerClientPause() {
        mOwner.runOnUiThread(new Runnable() {
            public void run() {
                onClientPause();
            }
        });
    }

    private void onClientPause() {
        mIsClientReady = false;
        Log.d(TAG, "onClientPause");
        // A stream active at pause time is marked for recreation in onClientReady, while an idle
        // state clears any pending recovery; the display itself is not removed here.
        if (mDisplayId < 0) {
            mNeedRecover = false;
        }
        else {
            mNeedRecover = true;
        }
    }

    private boolean startStream(Surface surface, int viewType, int fps, int types) {
        Log.d(TAG, "startStream");
        // Only one stream at a time; a second start is refused until stopStream runs.
        if (mDisplayId >= 0) {
            Log.d(TAG, "already in system stream state");
            return false;
        }

        // Stored before the native call so a postponed start can be replayed later.
        mSurface = surface;
        mViewType = viewType;
        // e.g. types 5 (recording and streaming bits) gives option 1, and types 4 gives option 0.
        mOption = convertTypeToOption(types);
        mFps = fps;

        mOwner.runOnUiThread(new Runnable() {
            public void run() {
                startRecordNative();
            }
        });

        // Returns true before anything shows whether the native display was created.
        return true;
    }

    private void startRecordNative() {
        // A postponed start keeps its parameters and relies on onClientReady to call this again.
        if (!mIsClientReady) {
            Log.d(TAG, "postpone. client is not ready");
            mNeedRecover = true;
            return;
        }

        // A negative id means failure; the stored parameters and icon are reset so the state reads
        // as idle.
        mDisplayId = VRPlatform.nativeVirtualDisplayAdd(mSurface, mViewType, mOption, mFps);
        if (mDisplayId < 0) {
            Log.e(TAG, "fail to system stream");
            mSurface = null;
            mDisplayId = -1;
            mViewType = -1;
            mTypeIcon = null;
            return;
        }

        // Only when icon passing is on; mTypeIcon may still be null here.
        if (mNewStyleIcon) {
            VRPlatform.nativeSetStreamingIcon(mContextId, mTypeIcon);
        }
    }

    private void stopStream() {
        Log.d(TAG, "stopStream");
        if (mDisplayId < 0) {
            Log.d(TAG, "not in system stream state");
            return;
        }

        // mOption and mFps are kept; the next startStream overwrites them.
        VRPlatform.nativeVirtualDisplayRemove(mDisplayId);
        mSurface = null;
        mDisplayId = -1;
        mViewType = -1;
        mTypeIcon = null;
    }

    private void changeParams(int fps, int types) {
        Log.d(TAG, "changeParams");
        if (mDisplayId < 0) {
            Log.d(TAG, "not in system stream state");
            return;
        }

        // Only an option above 0 replaces mOption and only a positive fps replaces mFps, but
        // native receives the raw values; e.g. changeParams(-1, 4) stores nothing and sends option
        // 0 and fps -1.
        int tOption = convertTypeToOption(types);
        if (tOption > 0) {
            mOption = tOption;
        }

        if (fps > 0) {
            mFps = fps;
        }

        VRPlatform.nativeVirtualDisplayConfig(mDisplayId, tOption, fps);
    }

    public void onOemBinderChanged(IBinder rawService) {
        Log.d(TAG, "onOemBinderChanged");
        // A null binder after a non-null one counts as service death, so the bound state is
        // cleared and any stream is stopped on the UI thread.
        if (rawService == null && mOEMInternalBinder != null) {
            Log.w(TAG, "handle oem binder die");
            isOemBinderDie = true;
            mOwner.runOnUiThread(new Runnable() {
                public void run() {
                    onUnregisterOem();
                }
            });
        }
        // asInterface of null yields null, which also clears the stored binder.
        IVRCustomizedOEMService_api1 service = IVRCustomizedOEMService_api1.Stub.asInterface(rawService);
        mOEMInternalBinder = service;

        // Re-registration follows only a death; on first connection registerToOEM is reached
        // through the lifecycle and client-ready paths.
        if (isOemBinderDie) {
            if (service != null) {
                isOemBinderDie = false;
                mOwner.runOnUiThread(new Runnable() {
                    public void run() {
                        registerToOEM();
                    }
                });
            }
        }
    }

    private void registerToOEM() {
        IVRCustomizedOEMService_api1 service = mOEMInternalBinder;
        if (service == null) {
            Log.w(TAG, "Invalid OEM binder");
            return;
        }

        if (!mIsClientReady) {
            Log.w(TAG, "wait for client ready");
            return;
        }

        if (bound2oem) {
            Log.w(TAG, "already bound to oem");
            return;
        }

        // If the package lookup fails, mServerVerCode keeps its previous value (0 at first), and 0
        // selects the plain registerClient path.
        try {
            try {
                PackageManager pm = mOwner.getPackageManager();
                PackageInfo info = pm.getPackageInfo(SERVICE_PACKAGE_NAME, 0);
                mServerVerCode = info.versionCode;
                Log.d(TAG, "service version " + mServerVerCode);
            }
            catch (NameNotFoundException e) {
                Log.e(TAG, e.toString());
            }

            // Reset on each registration so icon support follows the current server version.
            mNewStyleIcon = false;
            if (mServerVerCode >= OEM_TARGET_VERSION_SPECTATOR) {
                VRPlatform.nativeOnCustomizeFeatures(1);
            }
            if (mServerVerCode >= OEM_TARGET_VERSION_STREAM) {
                if (mServerVerCode >= OEM_TARGET_VERSION_STREAM_ICON)
                    mNewStyleIcon = true;

                try {
                    PackageManager pm = mOwner.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(mOwner.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = appInfo.metaData;
                    // Metadata value 2 maps to view 0 and 1 maps to view 1; any other value leaves
                    // the preference unchanged. A missing metaData bundle throws, the exception is
                    // logged and the previous preference is kept.
                    int value = bundle.getInt("projectVrScreenView", -1);
                    if (value == 2)
                        mPreferViewType = 0;
                    else if (value == 1)
                        mPreferViewType = 1;

                    Log.i(TAG, "projectVrScreenView = " + value);
                }
                catch (Exception ex) {
                    Log.e(TAG, "Exception when read 'projectVrScreenView' meta-data from AndroidManifest.xml");
                }

                // The extended registration also passes the view preference, the secure flag and
                // the native cast status.
                Bundle bundle = new Bundle();
                bundle.putInt("preferScreenView", mPreferViewType);
                bundle.putBoolean("isSecure", mIsSecure);

                boolean value = VRPlatform.nativeCastStatus();
                bundle.putBoolean("virtualCam", value);
                Log.i(TAG, "virtualCam = " + value);

                service.registerClientDataLocked(mCustomizedOEMClient, bundle);
                Log.d(TAG, "RegisterLocked with bundle to oem success");
            }
            else if (mServerVerCode >= OEM_TARGET_VERSION_2) {
                service.registerClientLocked(mCustomizedOEMClient);
                Log.d(TAG, "RegisterLocked to oem success");
            }
            else {
                service.registerClient(mCustomizedOEMClient);
                Log.d(TAG, "Register to oem success");
            }
            // Set only when the registration call did not throw; after a RemoteException the flag
            // stays false so a later call retries.
            bound2oem = true;
        }
        catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void onUnregisterOem() {
        bound2oem = false;
        stopStream();
    }

    /**
     * A null bitmap is forwarded as is; the screenshot path uses that when the native request is
     * refused.
     */
    public void sendScreenshot(Bitmap bmp) {
        IVRCustomizedOEMService_api1 service = mOEMInternalBinder;
        if (service == null) {
            Log.w(TAG, "Invalid OEM binder");
            return;
        }

        try {
            service.setScreenshotBitmap(bmp);
            Log.d(TAG, "Send screenshot success");
        }
        catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    private boolean isSystemApp(String packageName) {
        if (packageName == null)
            return false;

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = mOwner.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        }
        catch (NameNotFoundException e) {
            Log.w(TAG, e.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (applicationInfo == null)
            return false;

        // Bit 1 is ApplicationInfo.FLAG_SYSTEM, set for packages installed on the system image.
        if ((applicationInfo.flags & 1) == 1) {
            Log.d(TAG, "package " + packageName + " is installed as system app");
            return true;
        }
        return false;
    }

    /**
     * A negative mask returns -1, the value changeParams treats as "no change". Any other mask
     * yields 1 when the recording bit is set and 0 otherwise.
     */
    private int convertTypeToOption(int types) {
        if (types < 0)
            return -1;

        int temp = 0;
        if ((types & OEM_TYPE_RECORDING) == OEM_TYPE_RECORDING)
            temp = 1;

        return temp;
    }
}
