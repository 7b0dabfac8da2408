package com.htc.vive.rrclient;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.htc.vr.sdk.VRActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. It binds the two overlay services, posts their messages, answers their
 * replies, and takes the front end's connect, disconnect and status actions.
 */
public class RRClient extends VRActivity {
    private static final String TAG = "RRClient";

    /**
     * Extras of the front end's actions: its package and class (the answers go there) and, on
     * connect, its license.
     */
    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_CLASS_NAME = "class_name";
    public static final String EXTRA_LICENSE = "license";
    /**
     * Extras of the answers to the front end: 0 or one of the RRFrontEndAdapter exit codes, and
     * the chosen server as "name:ip:port:protocol" (empty while none is chosen).
     */
    public static final String EXTRA_EXIT_CODE = "exit_code";
    public static final String EXTRA_SERVER = "server";
    /**
     * Launch extras that switch on silent mode (no exit dialogs) and kiosk mode (the exit button
     * returns to the server menu).
     */
    public static final String EXTRA_SILENT_MODE = "silent_mode";
    public static final String EXTRA_KIOSK_MODE = "kiosk_mode";

    private static boolean mIsAppResumed = false;
    private static boolean mSilentMode = false;
    private static boolean mKioskMode = false;

    private RRFrontEndAdapter mFrontEndAdapter = null;
    private final OverlayConnection mCustomOverlay = new OverlayConnection();
    private final OverlayConnection mSystemOverlay = new OverlayConnection();
    /**
     * The last layout update posted to the system service; a MENU_SELECT_SERVER_SHOW reply posts
     * it again with the layout asked for.
     */
    private Bundle mLastLayout = new Bundle();
    private String mSelectedServer = "";

    public static boolean isIsAppResumed() {
        return mIsAppResumed;
    }

    public static boolean isSilentMode() {
        return mSilentMode;
    }

    public static boolean isKioskMode() {
        return mKioskMode;
    }

    public static String getRRClientVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSilentMode = getIntent().getBooleanExtra(EXTRA_SILENT_MODE, false);
        mKioskMode = getIntent().getBooleanExtra(EXTRA_KIOSK_MODE, false);
        mFrontEndAdapter = new RRFrontEndAdapter(this);

        bindService(new Intent(this, RRCustomOverlayService.class), mCustomOverlay, BIND_AUTO_CREATE);
        bindService(new Intent(this, RRSystemOverlayService.class), mSystemOverlay, BIND_AUTO_CREATE);

        // The server menu is the first thing shown, with its title, body, the headset's Wi-Fi
        // (mode 3, the unknown-connection hint, off Wi-Fi) and the server list, which shows the
        // search hint while no server is found.
        Bundle menu = new Bundle();
        menu.putInt("type", RRSystemOverlayService.MENU_SELECT_SERVER_DISPLAY);
        Bundle layout = new Bundle();
        layout.putInt("type", RRSystemOverlayService.MENU_SELECT_SERVER_LAYOUT_UPDATE);
        layout.putInt("context", RRSystemOverlayService.MENU_SELECT_SERVER_SERVER_LIST);
        WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
        if (wifi == null || wifi.getNetworkId() == -1) {
            layout.putInt("connect_mode", 3);
        } else {
            layout.putInt("connect_mode", 1);
            layout.putString("wifi_ssid", wifi.getSSID().replaceAll("^\"|\"$", ""));
            layout.putInt("wifi_freq", wifi.getFrequency());
            layout.putInt("wifi_speed", wifi.getLinkSpeed());
            layout.putInt("wifi_signal", WifiManager.calculateSignalLevel(wifi.getRssi(), 4));
        }
        postSystemOverlayMsgsWhenReady(menu, layout);
        onFrontEndIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onFrontEndIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsAppResumed = true;
    }

    @Override
    protected void onPause() {
        mIsAppResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unbindService(mCustomOverlay);
        unbindService(mSystemOverlay);
        super.onDestroy();
    }

    /**
     * Logs a message. Levels: 1 pass, 2 debug, 3 fail, 4 error. A message with isShow false is
     * not shown.
     */
    void spdlog(String message, int logType, boolean isShow) {
        if (!isShow) {
            return;
        }
        switch (logType) {
            case 1:
                Log.i(TAG, message);
                break;
            case 3:
                Log.w(TAG, message);
                break;
            case 4:
                Log.e(TAG, message);
                break;
            default:
                Log.d(TAG, message);
                break;
        }
    }

    /**
     * Posts a message to RRCustomOverlayService; data holds the int "type" and its keys.
     */
    public void postCustomOverlayMsg(Bundle data) {
        mCustomOverlay.post(data);
    }

    /**
     * Posts a message to RRSystemOverlayService; data holds the int "type" and its keys. Replies
     * come back to this activity.
     */
    public void postSystemOverlayMsg(Bundle data) {
        if (data.getInt("type") == RRSystemOverlayService.MENU_SELECT_SERVER_LAYOUT_UPDATE) {
            mLastLayout = new Bundle(data);
        }
        mSystemOverlay.post(data);
    }

    /**
     * Posts messages once the system service has made its overlay (onVROverlayResume): a layout
     * update reads the overlay, and a view it shows from the main thread leaves no worker thread of
     * the service holding the overlay while it waits for the main thread. Waits for it as the
     * service's own CoworkOverlayTask does.
     */
    private void postSystemOverlayMsgsWhenReady(final Bundle... msgs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed() && (mSystemOverlay.mSystemService == null || !mSystemOverlay.mSystemService.mOverlayInitialized)) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                mReplyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        for (Bundle msg : msgs) {
                            postSystemOverlayMsg(msg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Replies of RRSystemOverlayService.
     */
    private final Handler mReplyHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (data.getInt("type")) {
                case RRSystemOverlayService.EXIT_APP:
                case RRSystemOverlayService.FORCE_EXIT_APP:
                    finish();
                    break;

                case RRSystemOverlayService.MENU_SELECT_SERVER_SHOW: {
                    // Layout 16 asks for the error list, 0 for the server list again.
                    Bundle layout = new Bundle(mLastLayout);
                    layout.putInt("type", RRSystemOverlayService.MENU_SELECT_SERVER_LAYOUT_UPDATE);
                    layout.putInt("context", data.getInt("layout") == RRSystemOverlayService.MENU_SELECT_SERVER_ERROR
                            ? RRSystemOverlayService.MENU_SELECT_SERVER_ERROR
                            : RRSystemOverlayService.MENU_SELECT_SERVER_SERVER_LIST);
                    postSystemOverlayMsg(layout);
                }
                break;

                case RRSystemOverlayService.MENU_SELECT_SERVER_SELECTED:
                    connect(new String(data.getByteArray("data")));
                    break;

                default:
                    return false;
            }
            return true;
        }
    });

    /**
     * Takes the server chosen in the menu ("name:ip:port:protocol"; the name may hold ':'), shows
     * the connection toast for it and tells a bound front end that streaming starts.
     */
    private void connect(String server) {
        String[] fields = server.split(":");
        if (fields.length < 4) {
            spdlog("Invalid server: " + server, 4, true);
            return;
        }
        int n = fields.length;
        String url = fields[n - 3] + ":" + fields[n - 2];
        String name = server.substring(0, server.length() - url.length() - fields[n - 1].length() - 2);
        mSelectedServer = server;
        spdlog("Connect to " + name + " (" + url + ", protocol " + fields[n - 1] + ")", 1, true);

        Bundle toast = new Bundle();
        toast.putInt("type", RRCustomOverlayService.TOAST_CONNECT_TYPE_DISPLAY);
        toast.putInt("connect_mode", 1);
        toast.putString("server_name", name);
        toast.putString("server_url", url);
        postCustomOverlayMsg(toast);

        if (mFrontEndAdapter.isBound()) {
            answerFrontEnd(RRFrontEndAdapter.ACTION_ON_STREAMING, 0);
        }
    }

    /**
     * Takes the front end's connect, disconnect and status actions. Connect needs a valid
     * license; disconnect and status are taken only from the bound front end.
     */
    private void onFrontEndIntent(Intent intent) {
        String action = intent.getAction();
        if (!RRFrontEndAdapter.ACTION_CONNECT.equals(action) &&
            !RRFrontEndAdapter.ACTION_DISCONNECT.equals(action) &&
            !RRFrontEndAdapter.ACTION_STATUS.equals(action)) {
            return;
        }
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String className = intent.getStringExtra(EXTRA_CLASS_NAME);
        if (packageName == null || packageName.isEmpty() || className == null || className.isEmpty()) {
            spdlog("FrontEnd action refused (" + RRFrontEndAdapter.EXIT_CODE_INCOMPLETE_ACTION + "): no package or class name.", 4, true);
            return;
        }

        if (RRFrontEndAdapter.ACTION_CONNECT.equals(action)) {
            mFrontEndAdapter.setPackageName(packageName);
            mFrontEndAdapter.setClassName(className);
            String license = intent.getStringExtra(EXTRA_LICENSE);
            if (license == null) {
                refuseFrontEnd(RRFrontEndAdapter.EXIT_CODE_INCOMPLETE_ACTION);
            } else if (!mFrontEndAdapter.validateLicense(license)) {
                refuseFrontEnd(RRFrontEndAdapter.EXIT_CODE_INVALID_LICENSE);
                // The service shows a dialog only while nothing else is up, so the menu goes first.
                Bundle hide = new Bundle();
                hide.putInt("type", RRSystemOverlayService.MENU_SELECT_SERVER_HIDE);
                postSystemOverlayMsg(hide);
                Bundle dialog = new Bundle();
                dialog.putInt("type", RRSystemOverlayService.DIAGLOG_EXIT_HINT_LICENSE_INVALID);
                dialog.putInt("error_code", RRFrontEndAdapter.EXIT_CODE_INVALID_LICENSE);
                postSystemOverlayMsg(dialog);
            } else {
                mFrontEndAdapter.setBound(true);
                answerFrontEnd(RRFrontEndAdapter.ACTION_ON_CONNECT, 0);
            }
        } else if (!mFrontEndAdapter.isBound() || !packageName.equals(mFrontEndAdapter.getPackageName())) {
            spdlog("FrontEnd action refused (" + RRFrontEndAdapter.EXIT_CODE_UNKNOWN_SOURCE + "): " + packageName + " is not bound.", 4, true);
        } else if (RRFrontEndAdapter.ACTION_DISCONNECT.equals(action)) {
            mSelectedServer = "";
            answerFrontEnd(RRFrontEndAdapter.ACTION_ON_DISCONNECT, 0);
            mFrontEndAdapter.reset();
        } else {
            answerFrontEnd(RRFrontEndAdapter.ACTION_ON_STATUS, 0);
        }
    }

    private void refuseFrontEnd(int exitCode) {
        answerFrontEnd(RRFrontEndAdapter.ACTION_ON_CONNECT, exitCode);
        mFrontEndAdapter.reset();
    }

    /**
     * Sends "<front end package>.<actionSuffix>" to the front end's class.
     */
    private void answerFrontEnd(String actionSuffix, int exitCode) {
        Intent answer = new Intent(mFrontEndAdapter.getActionName(actionSuffix));
        answer.setClassName(mFrontEndAdapter.getPackageName(), mFrontEndAdapter.getClassName());
        answer.putExtra(EXTRA_EXIT_CODE, exitCode);
        answer.putExtra(EXTRA_SERVER, mSelectedServer);
        sendBroadcast(answer);
    }

    /**
     * One bound overlay service: takes its handler through the binder and posts to it, holding
     * back what is posted before the service is connected.
     */
    private class OverlayConnection implements ServiceConnection {
        private Handler mHandler = null;
        private RRSystemOverlayService mSystemService = null;
        private final List<Message> mPending = new ArrayList<Message>();

        void post(Bundle data) {
            Message msg = Message.obtain();
            msg.setData(data);
            msg.replyTo = new Messenger(mReplyHandler);
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                mPending.add(msg);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof RRCustomOverlayService.RROverlayBinder) {
                mHandler = ((RRCustomOverlayService.RROverlayBinder) service).getServiceMsgHandler();
            } else {
                mHandler = ((RRSystemOverlayService.RROverlayBinder) service).getServiceMsgHandler();
                mSystemService = ((RRSystemOverlayService.RROverlayBinder) service).getService();
            }
            for (Message msg : mPending) {
                mHandler.sendMessage(msg);
            }
            mPending.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mHandler = null;
        }
    }
}
