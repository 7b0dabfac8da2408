/*
 * Connects an Activity's lifecycle to a remote VR runtime service. onCreate records the service
 * package's versions and binds the service. The ServiceConnection then checks the supported API
 * range, fetches the api-1 interface, registers the mToken callback binder with a Bundle
 * describing this client, and starts, resumes or suspends the server. Later lifecycle calls
 * forward start/stop as resume/suspend and resume/pause as focus changes, but only once mService
 * is set; mActive and mFocused record the latest state so that a connection arriving late replays
 * it. Server callbacks on mToken and the asynchronous VRClient bind report to a replaceable
 * Listener, and the getters pass through to mService.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.htc.vr.client.VRClient;
import com.htc.vr.core.IVRAssetManager;
import com.htc.vr.core.IVRCameraManager;
import com.htc.vr.core.IVRClient_api1;
import com.htc.vr.core.IVRCompositorManager;
import com.htc.vr.core.IVRService;
import com.htc.vr.core.IVRServiceExtension_api1;
import com.htc.vr.core.IVRService_api1;
import com.htc.vr.core.InteractionMode;
import com.htc.vr.core.VRClientConfiguration;
import com.htc.vr.core.VRCompositorManager;
import com.htc.vr.core.jni.NativeCoreConfig;
import com.htc.vr.sdk.frontend.ClientEnvironmentChecker;

import java.util.Objects;
import java.util.function.Consumer;

import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1;

public class VRActivityDecorator {

    static {
        // Runs once, when the class is first initialized, so the native runtime library is loaded
        // before any constructor or lifecycle method of this class executes.
        System.loadLibrary("wvr_runtime");
    }

    private static final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    private static final String SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRService";
    /**
     * The one service API level this client uses; onServiceConnected rejects a server whose [min,
     * max] range excludes it, e.g. min=2, max=3 leads to the error screen and no registration.
     */
    private static final int USE_SERVICE_API = 1;
    private static final String TAG = "VRCORE Decorator";

    protected final Activity mOwner;
    /**
     * Starts as a no-op Listener so callbacks never need a null check; setListener keeps it
     * non-null.
     */
    private Listener mListener = new Listener();
    /**
     * Assigned only inside connectVRClient under this object's lock, and closed in onDestroy under
     * the same lock.
     */
    private VRClient mVRClient;
    /**
     * Guarded by the object lock; a VRClient bind that completes after onDestroy sees true and
     * closes the new client instead of storing it.
     */
    private boolean mDestroyed = false;
    private IVRCameraManager mCameraManager;
    /**
     * Null until onServiceConnected obtains the api-1 interface, and null again after
     * onServiceDisconnected; the lifecycle methods skip remote calls while it is null.
     */
    private IVRService_api1 mService;
    /**
     * Sent to the server in the registration Bundle and in startServer; when false, the server's
     * finishActivity callback also finishes the owner Activity.
     */
    protected final boolean mEnableUserValidation;

    /**
     * Replaced from a binder thread by updateOEMInternalBinder each time the server pushes a new
     * OEM binder.
     */
    IVRCustomizedOEMService_api1 mOEMInternalBinder = null;
    /**
     * Holds the most recent Bundle pushed by notifyConfigChanged; it stays null until the first
     * push.
     */
    Bundle mOEMConfigBundle = null;

    /**
     * No-op base for callbacks; subclasses override only what they need and install it with
     * setListener.
     */
    public static class Listener {
        public void onConnected() {
        }

        public void onFinishActivity() {
        }

        public void onServerReady(boolean externalDisplay) {
        }

        public void onOemBinderChanged(IBinder oemBinder) {
        }

        public void onConfigChanged(Bundle arg) {
        }

        public void onNativeReady() {
        }
    }

    /**
     * Callback binder that is passed to every per-client server call and identifies this client;
     * the server invokes it on binder threads, so listener notifications are posted to the UI
     * thread.
     */
    private IVRClient_api1 mToken = new IVRClient_api1.Stub() {
        @Override
        public void finishActivity() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::finishActivity");
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onFinishActivity();
                    // The listener is always told first; the Activity is then finished here only
                    // for the non-validating mode.
                    if (!mEnableUserValidation) {
                        Log.i(TAG, "finish non VR Activity");
                        mOwner.finish();
                    }
                }
            });
        }

        @Override
        public void serverReady(final boolean externalDisplay, final boolean dimmingHandled) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::serverReady");
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dimming flag reaches the environment checker before the listener runs,
                    // so onServerReady observes the updated checker state.
                    mEnvironmentChecker.setDimScreen(dimmingHandled);
                    mListener.onServerReady(externalDisplay);
                }
            });
        }

        @Override
        public String getSDKVersion() throws RemoteException {
            // Must stay equal to the string compared in onServiceConnected and sent as
            // buildVersion, otherwise connection logs a mismatch warning.
            Log.d(TAG, "IVRClient_api1::getSDKVersion = 5.3.0-u26");
            return "5.3.0-u26";
        }

        @Override
        public InteractionMode getInteractionMode() throws RemoteException {
            Log.d(TAG, "IVRClient_api1::getInteractionMode");
            // Reads the interaction mode from native code as an int and maps it to the enum with
            // intToEnum.
            return InteractionMode.intToEnum(VRJniBridge.nativeGetInteractionMode());
         }
         
        @Override
        public void updateOEMInternalBinder(final IBinder oemBinder) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::updateOEMInternalBinder: oemBinder " + oemBinder);
            // The field is updated at once on the binder thread, while the listener receives the
            // raw binder later on the UI thread.
            mOEMInternalBinder = IVRCustomizedOEMService_api1.Stub.asInterface(oemBinder);
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onOemBinderChanged(oemBinder);
                }
            });
        }

        @Override
        public void notifyConfigChanged(final Bundle info) throws RemoteException {
            Log.d(TAG, "IVRClient_api1::notifyConfigChanged");
            // Stored before posting, so getters reading mOEMConfigBundle see the new Bundle even
            // before the listener runs.
            mOEMConfigBundle = info;
            mOwner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onConfigChanged(info);
                }
            });
        }
    };

    /**
     * mActive is true between onStart and onStop, and mFocused between onResume and onPause; both
     * are updated even while disconnected so onServiceConnected can replay them.
     */
    private boolean mActive = false;
    private boolean mFocused = false;
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(android.content.ComponentName name, IBinder service) {
            Log.i(TAG, "[CheckPoint_B] onServiceConnected: " + mOwner.getApplicationContext().getPackageName());
            // The generic IVRService only negotiates the API level; the working interface is
            // fetched from it with getApi.
            IVRService serverProxy = IVRService.Stub.asInterface(service);
            try {
                int min = serverProxy.getMinApiVersion();
                int max = serverProxy.getMaxApiVersion();
                if (USE_SERVICE_API < min || USE_SERVICE_API > max) {
                    String msg = String.format("Api%d is not supported by the server: min=%d max=%d", USE_SERVICE_API, min, max);
                    // Returning here leaves mService null, so later lifecycle calls make no remote
                    // calls while the error screen waits to finish the Activity.
                    showMessageAndFinish(msg);
                    return;
                }

                IBinder binder = serverProxy.getApi(USE_SERVICE_API);
                mService = IVRService_api1.Stub.asInterface(binder);
                Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 getApiVersion");
                String waveVersion = mService.getApiVersion();
                // A mismatch only logs a warning; registration continues regardless.
                if (!"5.3.0-u26".equals(waveVersion)) {
                    String error = mOwner.getPackageName() + " version is not compatible. client:5.3.0-u26 server: " + waveVersion;
                    Log.w(TAG, "RuntimeException: " + error);
                }

                // Starts the VRClient bind asynchronously; it completes independently of the
                // registration steps that follow.
                connectVRClient();

                // Registration Bundle: native SDK API level, build string, validation flag,
                // ApplicationInfo and, when it can be resolved, the ActivityInfo.
                Bundle info = new Bundle();
                info.putInt("APILevel", VRJniBridge.nativeGetWaveSDKVersion());
                info.putString("buildVersion", "5.3.0-u26");
                info.putBoolean("validate", mEnableUserValidation);
                info.putParcelable("applicationInfo", mOwner.getApplicationContext().getApplicationInfo());
                try {
                    // If the Activity's component can't be resolved, the activityInfo key is
                    // simply absent and registration still proceeds.
                    info.putParcelable("activityInfo", mOwner.getApplicationContext().getPackageManager().getActivityInfo(mOwner.getComponentName(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, e.toString());
                }
                Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 registerClient");
                mService.registerClient(mToken, info);
                // The same Bundle that was sent to the server is kept locally for ARDeviceModule.
                ARDeviceModule.ClientInfo.setClientInfo(info);

                Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 startServer");
                // startServer comes after registerClient, and the resume/suspend and focus calls
                // below depend on the server being started first.
                mService.startServer(mToken, mEnableUserValidation);

                // Replays the current start/stop state, since onStart or onStop may have run
                // before the binding completed.
                if (mActive) {
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 resumeServer");
                    mService.resumeServer(mToken);
                } else {
                    Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 suspendServer");
                    mService.suspendServer(mToken);
                }

                Log.d(TAG, "VRActivityDecorator::onServiceConnected, call IVRService_api1 notifyClientFocusd");
                // Replays the latest focus state for the same reason, using mFocused rather than
                // assuming focus.
                mService.notifyClientFocusd(mToken, mFocused);

                // Installs the callback VRCoreBridge uses to request a connection descriptor; it
                // reads mService at the time of each call, and a RemoteException yields null.
                VRCoreBridge.setActions(new VRCoreBridge.Actions() {
                    @Override
                    public ParcelFileDescriptor makeConnection() {
                        try {
                            Log.d(TAG, "VRActivityDecorator::setActions, callIVRService_api1 makeConnection");
                            return mService.makeConnection();
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                        return null;
                    }
                });
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(android.content.ComponentName name) {
            Log.w(TAG, mOwner.getApplicationContext().getPackageName() + "is disconnected with vr server");
            // Clearing mService makes onStart, onStop, onResume, onPause and onDestroy skip their
            // remote calls from now on.
            mService = null;
            Log.d(TAG, "VRActivityDecorator::onServiceDisconnected");

            // Called directly rather than posted to the UI thread, and the Activity itself is not
            // finished here.
            mListener.onFinishActivity();
            if (VRClientCameraManager.getVRCameraManager() != null) {
                VRClientCameraManager.getVRCameraManager().onServiceDisconnected();
            }
        }
    };

    protected final ClientEnvironmentChecker mEnvironmentChecker;

    public VRActivityDecorator(Activity owner) {
        this(owner, false);
    }

    public VRActivityDecorator(Activity owner, boolean validate) {
        mOwner = owner;
        mEnableUserValidation = validate;
        mEnvironmentChecker = new ClientEnvironmentChecker(owner);
    }

    /**
     * Shows msg in both the left and right text views of the error layout, replacing the Activity
     * content, then finishes the Activity after 5000 ms via the main looper.
     */
    private void showMessageAndFinish(String msg) {
        Log.e(TAG, msg);
        View content = LayoutInflater.from(mOwner).inflate(com.htc.vr.R.layout.error_layout, null);
        TextView left = content.findViewById(com.htc.vr.R.id.left);
        if (null != left) {
            left.setText(msg);
        }
        TextView right = content.findViewById(com.htc.vr.R.id.right);
        if (null != right) {
            right.setText(msg);
        }
        mOwner.setContentView(content);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOwner.finish();
            }
        }, 5000);
    }

    /**
     * Order: read versions, prepare the native config, bind the service, push versions to native,
     * then notify VRCoreBridge of creation.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.i("VR_VERSION", "(client) " + mOwner.getApplicationContext().getPackageName() + " reversion is 5.3.0-u26");

        // Both values are 0 when the service package is missing or has no such data, and 0 is
        // passed on to VRVersion and native code as is.
        final int runtimeVersion  = getRuntimeVersion(mOwner, SERVICE_PACKAGE_NAME);
        final int serverVersion = getVersionCodeFromPackageInfo(mOwner, SERVICE_PACKAGE_NAME);
        VRVersion.getInstance().setRuntimeVersion(runtimeVersion);
        VRVersion.getInstance().setServerVersion(serverVersion);

        NativeCoreConfig.INSTANCE.prepare(mOwner);

        Intent intent = new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
        Log.d(TAG, "VRActivityDecorator::Bind " + SERVICE_CLASS_NAME);
        // A failed bind shows the error screen, yet the rest of onCreate still runs; mService then
        // stays null.
        if (!mOwner.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            showMessageAndFinish("Could not bind VRService");
        }

        // The native setters may be absent from the loaded library; an UnsatisfiedLinkError is
        // only logged so creation continues.
        try {
            WvrBridge.nativeSetRuntimeVerion(runtimeVersion);
            WvrBridge.nativeSetServerVersionCode(serverVersion);
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, e.getMessage());
        }

        VRCoreBridge.notifyActivityCreate(mOwner);
    }

    /**
     * Marks the Activity as active so a later connection resumes the server, and resumes it now if
     * already connected.
     */
    public void onStart() {
        mActive = true;
        try {
            if (mService != null) {
                Log.d(TAG, "VRActivityDecorator::onStart, call IVRService_api1 resumeServer");
                mService.resumeServer(mToken);
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Native code and the camera manager are notified even when disconnected; mFocused is set
     * before the null check so a later connection reports focus.
     */
    public void onResume() {
        VRCoreBridge.notifyActivityResume();

        if (VRClientCameraManager.getVRCameraManager() != null) {
            VRClientCameraManager.getVRCameraManager().onResume();
        }

        mFocused = true;
        if (mService == null) {
            return;
        }

        try {
            Log.d(TAG, "VRActivityDecorator::onResume, call IVRService_api1 notifyClientFocusd");
            mService.notifyClientFocusd(mToken, true);
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Mirror of onResume: native and camera are paused first, then focus loss is recorded and, if
     * connected, sent to the server.
     */
    public void onPause() {
        VRCoreBridge.notifyActivityPause();

        if (VRClientCameraManager.getVRCameraManager() != null) {
            VRClientCameraManager.getVRCameraManager().onPause();
        }

        mFocused = false;
        if (mService == null) {
            return;
        }

        try {
             Log.d(TAG, "VRActivityDecorator::onPause, call IVRService_api1 notifyClientFocusd");
             mService.notifyClientFocusd(mToken, false);
         } catch (RemoteException e) {
             Log.e(TAG, e.toString());
         }
    }

    /**
     * Clearing mActive before the null check means a connection arriving after onStop suspends the
     * server instead of resuming it.
     */
    public void onStop() {
        mActive = false;
        try {
            if (mService != null) {
                mService.suspendServer(mToken);
                Log.d(TAG, "VRActivityDecorator::onStop, call IVRService_api1 suspendServer");
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * The lock makes setting mDestroyed and closing the current client atomic with respect to
     * connectVRClient's completion handler.
     */
    public void onDestroy() {
        synchronized (this) {
            mDestroyed = true;
            if (null != mVRClient) {
                mVRClient.close();
            }
        }

        try {
            // stopServer, unregisterClient and the camera release happen only while connected;
            // unbindService below runs in every case.
            if (mService != null) {
                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 stopServer");
                mService.stopServer(mToken);
                Log.d(TAG, "VRActivityDecorator::onDestroy, call IVRService_api1 unregisterClient");
                mService.unregisterClient(mToken);

                if (VRClientCameraManager.getVRCameraManager() != null) {
                    VRClientCameraManager.getVRCameraManager().releaseCameraResource();
                    VRClientCameraManager.getVRCameraManager()
                            .releaseVRCameraManager();
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
        }
        Log.d(TAG, "VRActivityDecorator::UNBIND " + SERVICE_CLASS_NAME);
        mOwner.unbindService(mConnection);
    }

    /***
     * Get configuration information from the runtime server
     * 
     * @return Bundle data which contain configuration information
     */
    public Bundle getConfigBundle(String key) {
        // Returns null both when disconnected and when the remote call fails.
        if (null != mService) {
            try {
                Log.d(TAG, "VRActivityDecorator::getConfigBundle, call IVRService_api1 getConfigBundle: key = " + key);
                return mService.getConfigBundle(key);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "There is no runtime server.");
        }
        return null;
    }

    /***
     * Get configuration information from the runtime server
     * 
     * @return data string which contain configuration information
     */
    public String getConfigData(String fileName) {
        // Same contract as getConfigBundle: null when disconnected or on a RemoteException.
        if (null != mService) {
            try {
                Log.d(TAG, "VRActivityDecorator::getConfigData, call IVRService_api1 getConfigData");
                return mService.getConfigData(fileName);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "There is no runtime server.");
        }
        return null;
    }

    public void setListener(Listener listener) {
        // Rejects null with a NullPointerException, preserving the non-null listener invariant.
        mListener = Objects.requireNonNull(listener);
    }

    /**
     * Reads the integer meta-data maxWaveServerVersion from the service package; Bundle.getInt
     * gives 0 when the key is absent, and any exception also yields 0.
     */
    private int getRuntimeVersion(Context context, String serviceName) {
        int runtimeVersion = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(serviceName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if(bundle != null){
                runtimeVersion = bundle.getInt("maxWaveServerVersion");
            }else{
                Log.w(TAG, "Can't get application info from " + serviceName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return runtimeVersion;
    }

    /**
     * Returns 0 when context is null, the package is not installed, or its versionCode is 0.
     */
    private int getVersionCodeFromPackageInfo(Context context, String packageName) {
        Log.d(TAG, "getVersionCodeFromPackageInfo()");
        int versionCode = 0;
        if (null != context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (null != info && info.versionCode != 0) {
                    versionCode = info.versionCode;
                    Log.d(TAG, " getVersionCode: " + info.versionCode + " FromPackageInfo: " + packageName);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w(TAG, "getVersionCodeFromPackageInfo() got ex = " + ex.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return versionCode;
    }

    /**
     * Requires a connected mService; returns null when the server offers no extension or the call
     * fails.
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int type) {
        try {
            Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRService_api1 getExtension");
            IVRServiceExtension_api1 extension = mService.getExtension_2();
            if (null != extension) {
                Log.d(TAG, "VRActivityDecorator::getControllerModelFileDescriptor call IVRServiceExtension_api1 getControllerModelFileDescriptor");
                return extension.getControllerModelFileDescriptor(type);
            }
            Log.w(TAG, mOwner.getPackageName() + " can't get extension api to check server vrsion.");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires a connected mService; on a RemoteException it returns a default-constructed
     * configuration instead of null.
     */
    public VRClientConfiguration getClientConfiguration() {
        VRClientConfiguration configurationObj;
        try {
            Log.d(TAG, "call IVRService_api1 getClientConfiguration");
            Bundle configuration = mService.getClientConfiguration(mToken);
            configurationObj = VRClientConfiguration.Companion.from(configuration);
        } catch (RemoteException e) {
            Log.e(TAG, "getClientConfiguration: remote is dead", e);
            configurationObj = new VRClientConfiguration();
        }
        return configurationObj;
    }

    /**
     * Wraps the compositor binder in a VRCompositorManager; returns null if the remote call fails.
     */
    public VRCompositorManager getCompositorManager() {
        try {
            Log.d(TAG, "call IVRService_api1 getCompositorManager");
            IVRCompositorManager compositorBinder = mService.getCompositorManager(mToken);
            return new VRCompositorManager(compositorBinder);
        } catch (RemoteException e) {
            Log.e(TAG, "getCompositorManager: remote is dead", e);
            return null;
        }
    }

    /**
     * Null until the asynchronous bind from connectVRClient completes; onDestroy closes the client
     * but leaves this field set.
     */
    public VRClient getVRClient() {
        return mVRClient;
    }

    /**
     * Requires a connected mService; returns the server's camera manager binder, or null if the
     * call fails.
     */
    public IVRCameraManager getCameraManager() {
        try {
            Log.d(TAG, "call IVRService_api1 getCameraManager");
            return mService.getCameraManager(mToken);
        } catch (RemoteException e) {
            Log.e(TAG, "getCompositorManager: remote is dead", e);
            return null;
        }
    }

    /**
     * Requires a connected mService; returns null if the remote call fails.
     */
    public IVRAssetManager getAssetManager() {
        try {
            Log.d(TAG, "call IVRService_api1 getAssetManager");
            return mService.getAssetManager(mToken);
        } catch (RemoteException e) {
            Log.e(TAG, "remote is dead", e);
            return null;
        }
    }

    /**
     * Requires a connected mService; the module is looked up by name for this client's token, and
     * a failure yields null.
     */
    public IBinder getPluginModule(String moduleName) {
        try {
            Log.d(TAG, "call IVRService_api1 getPluginModule");
            return mService.getPluginModule(mToken, moduleName);
        } catch (RemoteException e) {
            Log.e(TAG, "getPluginModule(" + moduleName + ") remote is dead", e);
            return null;
        }
    }

    /**
     * May be called from any thread; the listener is always notified on the UI thread.
     */
    public void onNativeReady() {
        Log.d(TAG, "onNativeReady");
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListener.onNativeReady();
            }
        });
    }

    /**
     * Completes on whatever thread finishes the bind future; the lock orders the mDestroyed check
     * and the swap against onDestroy, and onConnected runs outside the lock.
     */
    private void connectVRClient() {
        VRClient.bindAsync(mOwner)
                .thenAccept(new Consumer<VRClient>() {
                    @Override
                    public void accept(VRClient vrClient) {
                        Log.i(TAG, "VRClient connected: " + vrClient);
                        synchronized (VRActivityDecorator.this) {
                            if (mDestroyed) {
                                if (null != vrClient) {
                                    vrClient.close();
                                }
                                return;
                            }
                            // A reconnect that delivers a different instance closes the old one;
                            // receiving the same instance again keeps it open.
                            if (null != mVRClient && mVRClient != vrClient) {
                                mVRClient.close();
                            }
                            mVRClient = vrClient;
                        }
                        mListener.onConnected();
                    }
                });
    }

    /*
     * Notify the runtime that an ANR was triggered.
     */
    public void doANRNotify() {
        Log.i(TAG, "WatchDog doANRNotify() is called");

        if (null != mService) {
            try {
                // Builds an ANR report for the server from this process id, package name and app
                // label; if the label lookup throws, appName stays empty and the report is still
                // sent.
                int myPid = android.os.Process.myPid();
                String packageName = mOwner.getApplicationContext().getPackageName();
                String appName = "";
                try {
                    ApplicationInfo ai = mOwner.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0);
                    if (null != ai) {
                        appName = mOwner.getApplicationContext().getPackageManager().getApplicationLabel(ai).toString();
                    }
                } catch (Exception e) {
                }

                Log.i(TAG, "WatchDog doANRNotify() pid:" + myPid + ", package name: [" + packageName + "], app name: [" + appName + "]");
                Bundle info = new Bundle();
                info.putInt("ACTION", 1); // 1 is for ANR
                info.putInt("pid", myPid);  // ANR process pid
                info.putString("packageName", packageName);
                info.putString("appName", appName);

                mService.doANRNotify(info);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            }
        } else {
            Log.w(TAG, "WatchDog: there is no runtime server.");
        }
    }
}
