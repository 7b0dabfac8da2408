/*
 * Shows error dialogs and a server-picker menu as VR overlays for a client that binds to it, and
 * sends the user's choices back to that client. The client gets a main-looper Handler from the
 * binder and sends Messages whose Bundle "type" selects a case in mCallback. That callback fills
 * the views inflated in onCreate, calls showOverlay or hideOverlay, and stores the message's
 * replyTo Messenger, which postRRClientMsg later uses for exit, force-exit, show-menu and
 * server-selected replies. showOverlay needs both onCreate and onVROverlayResume to have run and
 * defers requests made earlier to a polling thread. Two RecyclerView adapters hold the server
 * rows, matched by IP, and the error rows, matched by message text and kept in step with a bit
 * mask.
 */
package com.htc.vive.rrclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;
import com.htc.vr.sdk.overlay.VRSystemDialogOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Three lifecycle steps feed each other here: onCreate builds the views, adapters, handler and
 * text, onVROverlayResume obtains and sizes the overlay, and onVROverlayPause empties both lists
 * so the next updates rebuild them from nothing.
 */
public class RRSystemOverlayService extends VROverlayService {
    private static final String TAG = "RRSystemOverlayService";

    /**
     * Incoming "type" values that toggle mOverlayForceHide. MENU_SELECT_SERVER_SELECTED shares the
     * value 10, but it is only sent outward by postRRClientMsg and never reaches the switch in
     * mCallback.
     */
    public static final int ON_ENABLE_FORCE_HIDE_OVERLAY = 10;
    public static final int ON_DISABLE_FORCE_HIDE_OVERLAY = 11;

    /**
     * Incoming dialog types, 100 to 114. Each one fills the shared exit-hint view with a title, a
     * body ending in the "error_code" value, and a button action. When RRClient.isSilentMode() is
     * true, the dialog is skipped and the button's action is posted at once.
     */
    public static final int DIAGLOG_EXIT_HINT_CONNECTION_LOST = 100;
    public static final int DIAGLOG_EXIT_HINT_FRAME_LOST = 101;
    public static final int DIAGLOG_EXIT_HINT_PROPERTY_APPLY = 102;
    public static final int DIAGLOG_EXIT_HINT_VERSION_NEED_UPGRADE = 103;
    public static final int DIAGLOG_EXIT_HINT_VERSION_NEED_DOWNGRADE = 104;
    public static final int DIAGLOG_EXIT_HINT_HMD_UNSUPPORT = 105;
    public static final int DIAGLOG_EXIT_HINT_RRDRIVER_NOT_FOUND = 106;
    public static final int DIAGLOG_EXIT_HINT_LICENSE_INVALID = 107;
    public static final int DIAGLOG_EXIT_HINT_VIVEPORT_ERROR = 108;
    public static final int DIAGLOG_EXIT_HINT_INITIALIZE_FAILURE = 109;
    public static final int DIAGLOG_EXIT_HINT_RUNTIME_FAILURE = 110;
    public static final int DIAGLOG_EXIT_HINT_SYSTEM_TIMEOUT_FAILURE = 111;
    public static final int DIAGLOG_EXIT_HINT_NETWORK_FAILURE = 112;
    public static final int DIAGLOG_EXIT_HINT_SERVER_NOT_FOUND = 113;
    public static final int DIAGLOG_EXIT_HINT_USB_ERROR = 114;

    /**
     * SERVER_LIST (1) and ERROR (16) are read from "context" in MENU_SELECT_SERVER_LAYOUT_UPDATE.
     * ERROR and RESTART_SERVER_LIST (0) also travel as the single payload byte that
     * postRRClientMsg turns into "layout". SHOW (3) and SELECTED (10) are outgoing types, and 200
     * to 204 are incoming types.
     */
    public static final int MENU_SELECT_SERVER_SERVER_LIST = 1;
    public static final int MENU_SELECT_SERVER_SHOW = 3;
    public static final int MENU_SELECT_SERVER_SELECTED = 10;
    public static final int MENU_SELECT_SERVER_ERROR = 16;
    public static final int MENU_SELECT_SERVER_RESTART_SERVER_LIST = 0;
    public static final int MENU_SELECT_SERVER_DISPLAY = 200;
    public static final int MENU_SELECT_SERVER_HIDE = 201;
    public static final int MENU_SELECT_SERVER_SERVER_LIST_UPDATE = 202;
    public static final int MENU_SELECT_SERVER_ERROR_LIST_UPDATE = 203;
    public static final int MENU_SELECT_SERVER_LAYOUT_UPDATE = 204;

    /**
     * Outgoing types that postRRClientMsg sends with only "type" in the Bundle. EXIT_APP shares
     * the value 1 with MENU_SELECT_SERVER_SERVER_LIST, but the two are read from different keys.
     */
    public static final int EXIT_APP = 1;
    public static final int FORCE_EXIT_APP = 2;

    /**
     * Single-bit flags combined in the "error_bits" long. Each bit maps to one error-list row, so
     * MENU_SELECT_SERVER_ERROR_LIST_UPDATE can add or drop rows by comparing masks. For example,
     * 0x0A is ERROR_UNAVAILABLE_NETWORK plus ERROR_HMD_UNSUPPORT.
     */
    public static final long ERROR_UNSUPPORT_NETWORK = 0x01;
    public static final long ERROR_UNAVAILABLE_NETWORK = 0x02;
    public static final long ERROR_NO_SERVER_FOUND = 0x04;
    public static final long ERROR_HMD_UNSUPPORT = 0x08;

    /**
     * Set once in onCreate from the release_type resource. Comparing it with "VS" picks which of
     * two string variants the dialogs, the menu body and the error rows use. Any other value
     * selects the second variant.
     */
    private String APP_RELEASE_TYPE = "";
    private String APP_NAME = "";
    /**
     * The same ID names the notification channel created in initChannel and the foreground
     * notification built in onCreate, so the two must match.
     */
    private static final String CHANNEL_ID_OVERLAY = "overlay";
    private NotificationChannel mChannel = null;
    /**
     * Release-type variants of three texts, cached in onCreate so that each message does not
     * repeat the "VS" comparison.
     */
    private String ui_str_dialog_exit_hint_body_connection_lost = "";
    private String ui_str_dialog_exit_hint_body_server_discover_fail = "";
    private String ui_str_menu_select_server_body = "";

    /**
     * Returned unchanged by onBind for every bind; its two methods expose this instance and
     * mHandler.
     */
    private final Binder mBinder = new RROverlayBinder();
    private static RRSystemOverlayService mService;
    /**
     * Main-looper handler that runs mCallback. It is created in onCreate, handed to clients by
     * RROverlayBinder.getServiceMsgHandler, and used by the deferred-show thread to get back onto
     * the main thread.
     */
    private Handler mHandler = null;
    /**
     * Destination of postRRClientMsg. It takes the replyTo of each non-silent dialog message and
     * of each DISPLAY, HIDE or LAYOUT_UPDATE message. Silent-mode branches leave it unchanged, so
     * their posts go to the Messenger stored before them, and nothing is sent while it is null.
     */
    private Messenger mReplyMsg = null;
    /**
     * Obtained in onVROverlayResume and null until then, which is why the button listeners and
     * hideOverlay check it first.
     */
    private VRSystemDialogOverlay mVROverlay = null;
    private ServerItemAdapter mServerItemAdapter = null;
    private ErrorItemAdapter mErrorItemAdapter = null;
    /**
     * Both overlay views are inflated once and reused. Every dialog type rewrites the same exit
     * view, and the menu is the second view.
     */
    private View mExitDialogOverlayView = null;
    private View mMenuOverlayView = null;
    /**
     * Last view passed to showOverlay after initialization, recorded whether or not it was
     * actually shown. hideOverlay clears it, and ON_DISABLE_FORCE_HIDE_OVERLAY shows it again.
     */
    private View mLastShownView = null;
    /**
     * Volatile because the deferred-show thread polls them from outside the main thread.
     * mViewsInitialized is set at the end of onCreate and mOverlayInitialized at the end of
     * onVROverlayResume; showOverlay acts directly only when both are true.
     */
    public volatile boolean mViewsInitialized = false;
    public volatile boolean mOverlayInitialized = false;
    /**
     * While true, showOverlay still records mLastShownView but does not put it on the overlay.
     * mCallback sets and clears it in the force-hide cases.
     */
    public boolean mOverlayForceHide = false;

    /**
     * Passed to getVROverlay on each onVROverlayResume to obtain the system dialog overlay.
     */
    private VROverlayParams mParams = new VROverlayParams(
            new VROverlayType(5));
    /**
     * Found once in onCreate. Every dialog message overwrites their text and the button listener,
     * so the most recent dialog message decides what the single exit dialog says and does.
     */
    public FrameLayout m_dialog_exit_hint_layout = null;
    public TextView m_dialog_exit_hint_title = null;
    public TextView m_dialog_exit_hint_body = null;
    public Button m_dialog_exit_hint_button = null;
    public TextView m_dialog_exit_hint_button_label = null;

    /**
     * Menu view references found in onCreate and rewritten mostly by
     * MENU_SELECT_SERVER_LAYOUT_UPDATE. The version text is set once at creation.
     */
    public FrameLayout m_menu_select_server_layout = null;
    public TextView m_menu_select_server_title = null;
    public TextView m_menu_select_server_body = null;
    private TextView m_menu_select_server_body_wifi_id = null;
    private TextView m_menu_select_server_body_wifi_info = null;
    private TextView m_menu_select_server_body_connect_mode = null;
    private TextView m_menu_select_server_version = null;
    private ImageView m_menu_select_server_body_wifi_icon = null;
    private ImageView m_menu_select_server_body_wifi_sig1 = null;
    private ImageView m_menu_select_server_body_wifi_sig2 = null;
    private ImageView m_menu_select_server_body_wifi_sig3 = null;
    private RelativeLayout m_menu_select_server_wifi_list_layout = null;
    private RelativeLayout m_menu_select_server_wifi_error_layout = null;
    private RelativeLayout m_menu_select_server_body_default_text_layout = null;
    private TextView m_menu_select_server_body_default_text = null;

    /**
     * Plain exit action. It hides the overlay directly rather than through hideOverlay, so
     * mLastShownView still holds the dialog, and then asks the client to exit. Before
     * onVROverlayResume the click does nothing at all, not even the post.
     */
    View.OnClickListener m_dialog_exit_hint_button_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVROverlay != null) {
                mVROverlay.hideOverlay();
                postRRClientMsg(EXIT_APP, null);
            }
        }
    };

    /**
     * Force-exit action. Only the DIAGLOG_EXIT_HINT_SYSTEM_TIMEOUT_FAILURE case attaches it,
     * whatever the kiosk mode.
     */
    View.OnClickListener m_dialog_exit_hint_button_force_stop_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVROverlay != null) {
                mVROverlay.hideOverlay();
                postRRClientMsg(FORCE_EXIT_APP, null);
            }
        }
    };

    /**
     * Action used when RRClient.isKioskMode() is true. Instead of exiting, it asks the client to
     * show the server menu, with layout RESTART_SERVER_LIST (0) carried as the one payload byte.
     */
    View.OnClickListener m_dialog_exit_hint_button_show_server_list_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVROverlay != null) {
                mVROverlay.hideOverlay();
                byte[] data = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                postRRClientMsg(MENU_SELECT_SERVER_SHOW, data);
            }
        }
    };

    /**
     * Kiosk action for the network-failure and server-not-found dialogs. It sends the ERROR layout
     * value 16, so the client reopens the menu on its error panel rather than the server list.
     */
    View.OnClickListener m_dialog_exit_hint_button_show_error_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mVROverlay != null) {
                mVROverlay.hideOverlay();
                byte[] data = {MENU_SELECT_SERVER_ERROR};
                postRRClientMsg(MENU_SELECT_SERVER_SHOW, data);
            }
        }
    };

    /**
     * Runs on the main looper for each message sent to mHandler, reading "type" from the Message's
     * Bundle rather than from what. Unknown types return false so the Handler may pass the message
     * on to its own handleMessage. Known types return true.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public synchronized boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch(data.getInt("type")) {
                case ON_ENABLE_FORCE_HIDE_OVERLAY:
                    // Force hide only hides the overlay; mLastShownView is kept so
                    // ON_DISABLE_FORCE_HIDE_OVERLAY can restore it. Before onVROverlayResume
                    // there is no overlay to hide.
                    mOverlayForceHide = true;
                    if (mVROverlay != null && mVROverlay.isOverlayShow()) {
                        mVROverlay.hideOverlay();
                    }
                    break;

                case ON_DISABLE_FORCE_HIDE_OVERLAY:
                    mOverlayForceHide = false;
                    if (null != mLastShownView) {
                        showOverlay(mLastShownView);
                    }
                    break;

                // Connection-lost dialog. The body is the cached release-type text plus "(label:
                // code)"; for example, error_code 7 ends the body with "(<code label>: 7)". The
                // button exits, or reopens the server list in kiosk mode. In silent mode the same
                // choice is posted at once with no dialog.
                case DIAGLOG_EXIT_HINT_CONNECTION_LOST:
                    if (false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_connection_lost));
                        m_dialog_exit_hint_body.setText(ui_str_dialog_exit_hint_body_connection_lost + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        // Stored so that the button's later post goes back to the sender of this
                        // dialog.
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Same flow as the connection-lost case, with the frame-lost title and a body
                // taken straight from resources.
                case DIAGLOG_EXIT_HINT_FRAME_LOST:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_frame_lost));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_frame_lost) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Property-apply failure has no kiosk branch. Both the button and silent mode send
                // EXIT_APP.
                case DIAGLOG_EXIT_HINT_PROPERTY_APPLY:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_property_apply));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_property_apply) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        postRRClientMsg(EXIT_APP, null);
                    }
                    break;

                // Version-upgrade dialog. It shares its title with the downgrade case and differs
                // only in the body; it keeps the kiosk-aware button and silent handling.
                case DIAGLOG_EXIT_HINT_VERSION_NEED_UPGRADE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_version));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_version_need_upgrade) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Version-downgrade dialog, following the same kiosk-aware pattern as the upgrade
                // case.
                case DIAGLOG_EXIT_HINT_VERSION_NEED_DOWNGRADE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_version));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_version_need_downgrade) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // HMD-unsupported dialog. Its body string is also reused as an error-list row for
                // the ERROR_HMD_UNSUPPORT bit.
                case DIAGLOG_EXIT_HINT_HMD_UNSUPPORT:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_hmd_unsupport));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_hmd_unsupport) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Driver-not-found dialog with the kiosk-aware button and silent handling.
                case DIAGLOG_EXIT_HINT_RRDRIVER_NOT_FOUND:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_driver_not_found));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_driver_not_found) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // License-invalid dialog with the kiosk-aware button and silent handling.
                case DIAGLOG_EXIT_HINT_LICENSE_INVALID:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_license_invalid));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_license_invalid) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Kiosk-aware dialog with its own title and body strings.
                case DIAGLOG_EXIT_HINT_VIVEPORT_ERROR:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_viveport_error));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_viveport_error) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Initialization failure always leads to EXIT_APP, from the button or in silent
                // mode, whatever the kiosk mode.
                case DIAGLOG_EXIT_HINT_INITIALIZE_FAILURE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_init_fail));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_init_fail) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        postRRClientMsg(EXIT_APP, null);
                    }
                    break;

                // Runtime failure always leads to EXIT_APP, like the initialization case.
                case DIAGLOG_EXIT_HINT_RUNTIME_FAILURE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_runtime_fail));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_runtime_fail) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        postRRClientMsg(EXIT_APP, null);
                    }
                    break;

                // System timeout is the one case that uses FORCE_EXIT_APP, both from the button
                // and in silent mode, and it ignores kiosk mode.
                case DIAGLOG_EXIT_HINT_SYSTEM_TIMEOUT_FAILURE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_system_timeout));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_system_timeout) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_force_stop_listener);
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        postRRClientMsg(FORCE_EXIT_APP, null);
                    }
                    break;

                // Network failure uses the cached discover-fail body. In kiosk mode it sends the
                // ERROR layout (16) instead of the restart list, so the client shows why no server
                // can be reached.
                case DIAGLOG_EXIT_HINT_NETWORK_FAILURE:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_server_discover_fail));
                        m_dialog_exit_hint_body.setText(ui_str_dialog_exit_hint_body_server_discover_fail + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_error_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_ERROR};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Server-not-found dialog. Its body is built by String.format with APP_NAME
                // filling the resource's placeholder, then the code suffix is appended. Kiosk mode
                // goes to the ERROR layout.
                case DIAGLOG_EXIT_HINT_SERVER_NOT_FOUND:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_no_server));
                        String noServerBody = String.format(getResources().getString(R.string.dialog_exit_hint_body_no_server), APP_NAME);
                        m_dialog_exit_hint_body.setText(noServerBody + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_error_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_ERROR};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // USB error dialog. It uses the restart-list action in kiosk mode, like most
                // dialogs.
                case DIAGLOG_EXIT_HINT_USB_ERROR:
                    if(false == RRClient.isSilentMode()) {
                        int code = data.getInt("error_code");
                        String codeLabel = getResources().getString(R.string.dialog_exit_hint_body_code);
                        String errStr = "(" + codeLabel + ": " + code + ")";
                        m_dialog_exit_hint_title.setText(getResources().getString(R.string.dialog_exit_hint_title_usb_error));
                        m_dialog_exit_hint_body.setText(getResources().getString(R.string.dialog_exit_hint_body_usb_error) + errStr);
                        m_dialog_exit_hint_button_label.setText(getResources().getString(R.string.dialog_exit_hint_button_label));
                        if (RRClient.isKioskMode()) {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_show_server_list_listener);
                        } else {
                            m_dialog_exit_hint_button.setOnClickListener(m_dialog_exit_hint_button_listener);
                        }
                        mReplyMsg = msg.replyTo;
                        showOverlay(mExitDialogOverlayView);
                    } else {
                        if (RRClient.isKioskMode()) {
                            byte[] data_msg = {MENU_SELECT_SERVER_RESTART_SERVER_LIST};
                            postRRClientMsg(MENU_SELECT_SERVER_SHOW, data_msg);
                        } else {
                            postRRClientMsg(EXIT_APP, null);
                        }
                    }
                    break;

                // Shows the menu as it currently is, without touching its contents. If the dialog
                // is already on the overlay, showOverlay only records the menu as mLastShownView.
                case MENU_SELECT_SERVER_DISPLAY:
                    mReplyMsg = msg.replyTo;
                    showOverlay(mMenuOverlayView);
                    break;

                // Goes through hideOverlay, so mLastShownView is cleared and a later
                // ON_DISABLE_FORCE_HIDE_OVERLAY will not bring the menu back.
                case MENU_SELECT_SERVER_HIDE:
                    mReplyMsg = msg.replyTo;
                    hideOverlay();
                    break;

                // Reconciles mServerItemAdapter with the reported servers. servers_url holds
                // "ip:port" strings, servers_name and servers_protocol run parallel to it, and
                // last_url names the last connected server. Rows are keyed by the text before the
                // first colon, so a known ip keeps the port it was first added with.
                case MENU_SELECT_SERVER_SERVER_LIST_UPDATE:
                    String[] servers_url = data.getStringArray("servers_url");
                    String[] servers_name = data.getStringArray("servers_name");
                    int[] servers_protocol = data.getIntArray("servers_protocol");
                    String last_url = data.getString("last_url");

                    // Mark-and-sweep. Every current row starts unmarked, each reported ip marks
                    // its row again, and rows still unmarked are removed after the loop.
                    int item_num = mServerItemAdapter.getItemCount();
                    for (int i = 0; i < item_num; i++) {
                        mServerItemAdapter.setExist(i, false);
                    }

                    // Set by any name change, status change, insertion, move or removal, so that
                    // an update with no changes skips the full redraw.
                    boolean refresh = false;
                    // If either array is null the loop is skipped, and the sweep below then
                    // removes every row.
                    if (null != servers_url && null != servers_name) {
                        for (int i = 0; i < servers_url.length; i++) {
                            // Only a new ip needs the port. For a new ip, server_info[1] must
                            // exist and parse as an int, and servers_protocol must have an entry
                            // at i. For example, "host:9000" gives ip "host" and port 9000.
                            String[] server_info = servers_url[i].split(":");
                            String item_ip = server_info[0];

                            int position = mServerItemAdapter.findItemPosition(item_ip);
                            if (position >= 0) {
                                mServerItemAdapter.setExist(position, true);
                                if (!mServerItemAdapter.getName(position).equals(servers_name[i])) {
                                    mServerItemAdapter.setName(position, servers_name[i]);
                                    refresh = true;
                                }
                            } else {
                                int item_port = Integer.parseInt(server_info[1]);
                                int item_protocol = servers_protocol[i];
                                ServerItem item = new ServerItem(item_ip, item_port, item_protocol, "", servers_name[i]);
                                // new servers are appended after the current items
                                position = item_num++;
                                mServerItemAdapter.addItem(item, position);
                                refresh = true;
                            }

                            // The last-used server gets the hint status and is moved into slot 0
                            // by moveItem, which swaps the two entries, so the row that was first
                            // takes the old position. For example, [A,B,C] with last_url matching
                            // C becomes [C,B,A]. Later iterations look rows up by ip again, so the
                            // swap does not misplace them.
                            if (servers_url[i].equals(last_url)) {
                                if (position >= 0) {
                                    String ui_last_conn_hint = getResources().getString(R.string.menu_select_server_last_conn_hint);
                                    if (!mServerItemAdapter.getStatus(position).equals(ui_last_conn_hint)) {
                                        mServerItemAdapter.setStatus(position, ui_last_conn_hint);
                                        refresh = true;
                                    }
                                    if (position > 0) {
                                        mServerItemAdapter.moveItem(position, 0);
                                        refresh = true;
                                    }
                                }
                            } else {
                                // Every other reported server has its status cleared, so the hint
                                // follows last_url when it changes between updates.
                                if (!mServerItemAdapter.getStatus(position).equals("")) {
                                    mServerItemAdapter.setStatus(position, "");
                                    refresh = true;
                                }
                            }
                        }
                    }
                    // Counted again because the loop may have appended rows. The loop walks
                    // backwards so that removing index i does not shift the indices still to be
                    // visited.
                    item_num = mServerItemAdapter.getItemCount();
                    if (item_num > 0) {
                        for (int i = item_num - 1; i >= 0; i--) {
                            if (!mServerItemAdapter.getExist(i)) {
                                mServerItemAdapter.removeItem(i);
                                refresh = true;
                            }
                        }
                    }
                    // Redraws every row after the per-item notifications above, but only when
                    // something changed.
                    if (refresh) {
                        mServerItemAdapter.refresh();
                    }
                    break;

                // Compares the new mask with the one stored in the adapter. Added bits are new &
                // ~old and removed bits are ~new & old. For example, old 0x05 and new 0x06 give
                // added 0x02 and removed 0x01, while bit 0x04 stays set and its row is untouched.
                case MENU_SELECT_SERVER_ERROR_LIST_UPDATE:
                    long error_bits = data.getLong("error_bits");
                    long update_cur_error_bits = error_bits & (~mErrorItemAdapter.getErrorBits());
                    long update_remove_error_bits = (~error_bits) & mErrorItemAdapter.getErrorBits();
                    // Rows are found by their exact text, so each removal rebuilds the message the
                    // same way it was added, including the "VS" choice. A row that is not found is
                    // simply skipped.
                    if (0 != update_remove_error_bits) {
                        if (0 != (update_remove_error_bits & ERROR_UNSUPPORT_NETWORK)) {
                            String update_error_msg_unsupport_wifi = getResources().getString(R.string.menu_select_server_unsupport_wifi);
                            int position = mErrorItemAdapter.findItemPosition(update_error_msg_unsupport_wifi);
                            if (position >= 0) {
                                mErrorItemAdapter.removeItem(position);
                            }
                        }
                        if (0 != (update_remove_error_bits & ERROR_UNAVAILABLE_NETWORK)) {
                            String update_error_msg_unavailable_network =
                                getResources().getString(APP_RELEASE_TYPE.equals("VS") ? R.string.menu_select_server_unavailable_network_vs : R.string.menu_select_server_unavailable_network_vbs);
                            int position = mErrorItemAdapter.findItemPosition(update_error_msg_unavailable_network);
                            if (position >= 0) {
                                mErrorItemAdapter.removeItem(position);
                            }
                        }
                        if (0 != (update_remove_error_bits & ERROR_NO_SERVER_FOUND)) {
                            String update_error_msg_no_Server_Found =
                                getResources().getString(APP_RELEASE_TYPE.equals("VS") ? R.string.menu_select_server_no_server_found_vs : R.string.menu_select_server_no_server_found_vbs);
                            int position = mErrorItemAdapter.findItemPosition(update_error_msg_no_Server_Found);
                            if (position >= 0) {
                                mErrorItemAdapter.removeItem(position);
                            }
                        }
                        // The HMD bit uses the dialog body string as its row text, which must
                        // match what the addition branch below used.
                        if (0 != (update_remove_error_bits & ERROR_HMD_UNSUPPORT)) {
                            String update_error_msg_hmd_unsupport =
                                getResources().getString(R.string.dialog_exit_hint_body_hmd_unsupport);
                            int position = mErrorItemAdapter.findItemPosition(update_error_msg_hmd_unsupport);
                            if (position >= 0) {
                                mErrorItemAdapter.removeItem(position);
                            }
                        }
                    }
                    // Each new row is appended and then swapped into slot 0. Starting from an
                    // empty list with added 0x05, the unsupported-wifi row gives [U], then the
                    // no-server row is appended as [U,N] and swapped to [N,U]. The bit handled
                    // last always ends up first.
                    if (0 != update_cur_error_bits) {
                        if (0 != (update_cur_error_bits & ERROR_UNSUPPORT_NETWORK)) {
                            int position = mErrorItemAdapter.getItemCount();
                            mErrorItemAdapter.addItem(new ErrorItem(getResources().getString(R.string.menu_select_server_unsupport_wifi)), position);
                            mErrorItemAdapter.moveItem(position, 0);
                        }
                        if (0 != (update_cur_error_bits & ERROR_UNAVAILABLE_NETWORK)) {
                            int position = mErrorItemAdapter.getItemCount();
                            mErrorItemAdapter.addItem(new ErrorItem(getResources().getString(
                                APP_RELEASE_TYPE.equals("VS") ? R.string.menu_select_server_unavailable_network_vs : R.string.menu_select_server_unavailable_network_vbs)), position);
                            mErrorItemAdapter.moveItem(position, 0);
                        }
                        if (0 != (update_cur_error_bits & ERROR_NO_SERVER_FOUND)) {
                            int position = mErrorItemAdapter.getItemCount();
                            String update_error_msg_no_Server_Found =
                                getResources().getString(APP_RELEASE_TYPE.equals("VS") ? R.string.menu_select_server_no_server_found_vs : R.string.menu_select_server_no_server_found_vbs);
                            mErrorItemAdapter.addItem(new ErrorItem(update_error_msg_no_Server_Found), position);
                            mErrorItemAdapter.moveItem(position, 0);
                        }
                        if (0 != (update_cur_error_bits & ERROR_HMD_UNSUPPORT)) {
                            int position = mErrorItemAdapter.getItemCount();
                            mErrorItemAdapter.addItem(new ErrorItem(getResources().getString(R.string.dialog_exit_hint_body_hmd_unsupport)), position);
                            mErrorItemAdapter.moveItem(position, 0);
                        }
                        // A full redraw runs only after additions. Removals above were already
                        // notified row by row.
                        mErrorItemAdapter.refresh();
                    }
                    // Stored even when nothing changed, so the next update compares against this
                    // mask. onVROverlayPause resets it to 0 together with the rows.
                    mErrorItemAdapter.setErrorBits(error_bits);
                    break;

                // Rebuilds the menu header from the Bundle and then picks which body panel shows.
                // server_item_num is read before any view changes and decides between the list and
                // the hint text in the SERVER_LIST layout.
                case MENU_SELECT_SERVER_LAYOUT_UPDATE:
                    int update_connect_mode = data.getInt("connect_mode");
                    long update_error_bits = data.getLong("error_bits");
                    int update_layout = data.getInt("context");
                    int server_item_num = mServerItemAdapter.getItemCount();

                    String update_wifi_ssid = data.getString("wifi_ssid");
                    // Integer division drops the last two digits before scaling to a decimal. For
                    // example, wifi_freq 5745 gives 5745/100 = 57, then 57*100 = 5700, then
                    // 5700/1000.0 = 5.7, shown as "5.7Ghz"; 2437 gives 2.4.
                    double update_wifi_freq = data.getInt("wifi_freq") / 100 * 100 / 1000.0;
                    // Negative speed or signal values are clamped to 0, so a negative signal shows
                    // no bars and a negative speed reads "0Mbps".
                    int update_wifi_speed = data.getInt("wifi_speed") < 0 ? 0 : data.getInt("wifi_speed");
                    int update_wifi_signal = data.getInt("wifi_signal") < 0 ? 0 : data.getInt("wifi_signal");

                    m_menu_select_server_title.setText(getResources().getString(R.string.menu_select_server_title));
                    m_menu_select_server_body.setText(ui_str_menu_select_server_body);
                    m_menu_select_server_body_wifi_id.setText(update_wifi_ssid);

                    // connect_mode 0 and 1 show the Wi-Fi name, details and bars; 2 and 3 show the
                    // connect-type hint with the icon but no bars; any other value hides the whole
                    // block.
                    switch (update_connect_mode) {
                        case 0:
                        case 1:
                            // The color is reset on every update because the unsupported-network
                            // branch below switches it, and the view keeps whatever color was set
                            // last.
                            m_menu_select_server_body_wifi_info.setTextColor(Color.parseColor("#B6C3D6"));
                            // ERROR_UNAVAILABLE_NETWORK takes precedence over
                            // ERROR_UNSUPPORT_NETWORK. With both bits set, the connect-type hint
                            // replaces the SSID and info lines.
                            if (0 != (update_error_bits & ERROR_UNAVAILABLE_NETWORK)) {
                                m_menu_select_server_body_connect_mode.setText(R.string.menu_select_server_connect_type_hint_unknown);
                                // Each visibility change is made only when the current state
                                // differs. The same guarded pattern repeats for every view in this
                                // method.
                                if (m_menu_select_server_body_connect_mode.getVisibility() == View.GONE) {
                                    m_menu_select_server_body_connect_mode.setVisibility(View.VISIBLE);
                                }
                                if (m_menu_select_server_body_wifi_id.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_id.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_info.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_info.setVisibility(View.GONE);
                                }
                            } else {
                                if (0 != (update_error_bits & ERROR_UNSUPPORT_NETWORK)) {
                                    m_menu_select_server_body_wifi_info.setTextColor(Color.parseColor("#F53232"));
                                    m_menu_select_server_body_wifi_id.setText(update_wifi_ssid);
                                    // The info line shows the rounded frequency and the speed; for
                                    // example, 5745 and 300 give "5.7Ghz 300Mbps". It differs from
                                    // the normal branch only in the color set above.
                                    m_menu_select_server_body_wifi_info.setText("" + update_wifi_freq + "Ghz " + update_wifi_speed + "Mbps");
                                    if (m_menu_select_server_body_connect_mode.getVisibility() == View.VISIBLE) {
                                        m_menu_select_server_body_connect_mode.setVisibility(View.GONE);
                                    }
                                    if (m_menu_select_server_body_wifi_id.getVisibility() == View.GONE) {
                                        m_menu_select_server_body_wifi_id.setVisibility(View.VISIBLE);
                                    }
                                    if (m_menu_select_server_body_wifi_info.getVisibility() == View.GONE) {
                                        m_menu_select_server_body_wifi_info.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    m_menu_select_server_body_wifi_id.setText(update_wifi_ssid);
                                    m_menu_select_server_body_wifi_info.setText("" + update_wifi_freq + "Ghz " + update_wifi_speed + "Mbps");
                                    if (m_menu_select_server_body_connect_mode.getVisibility() == View.VISIBLE) {
                                        m_menu_select_server_body_connect_mode.setVisibility(View.GONE);
                                    }
                                    if (m_menu_select_server_body_wifi_id.getVisibility() == View.GONE) {
                                        m_menu_select_server_body_wifi_id.setVisibility(View.VISIBLE);
                                    }
                                    if (m_menu_select_server_body_wifi_info.getVisibility() == View.GONE) {
                                        m_menu_select_server_body_wifi_info.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The icon is made visible unconditionally in modes 0 and 1, whereas
                            // the bars depend on the signal level.
                            m_menu_select_server_body_wifi_icon.setVisibility(View.VISIBLE);
                            // The signal selects one of three alternative images. 0 hides all of
                            // them, 1 shows only sig1, 2 only sig2, and any higher value only
                            // sig3, so at most one bar image is visible; for example, signal 5
                            // shows sig3.
                            if (0 == update_wifi_signal) {
                                if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig1.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig2.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig3.setVisibility(View.GONE);
                                }
                            } else if (1 == update_wifi_signal) {
                                if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.GONE) {
                                    m_menu_select_server_body_wifi_sig1.setVisibility(View.VISIBLE);
                                }
                                if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig2.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig3.setVisibility(View.GONE);
                                }
                            } else if (2 == update_wifi_signal) {
                                if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig1.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.GONE) {
                                    m_menu_select_server_body_wifi_sig2.setVisibility(View.VISIBLE);
                                }
                                if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig3.setVisibility(View.GONE);
                                }
                            } else {
                                if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig1.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_wifi_sig2.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.GONE) {
                                    m_menu_select_server_body_wifi_sig3.setVisibility(View.VISIBLE);
                                }
                            }
                            break;

                        case 2:
                        case 3:
                            // Modes 2 and 3 replace the Wi-Fi lines with the connect-type hint,
                            // keep the icon, and hide every bar image.
                            m_menu_select_server_body_connect_mode.setText(R.string.menu_select_server_connect_type_hint_unknown);
                            if (m_menu_select_server_body_connect_mode.getVisibility() == View.GONE) {
                                m_menu_select_server_body_connect_mode.setVisibility(View.VISIBLE);
                            }
                            if (m_menu_select_server_body_wifi_id.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_id.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_info.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_info.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_icon.getVisibility() == View.GONE) {
                                m_menu_select_server_body_wifi_icon.setVisibility(View.VISIBLE);
                            }
                            if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig1.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig2.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig3.setVisibility(View.GONE);
                            }
                            break;

                        // Any other mode hides every header item, including the icon.
                        default:
                            if (m_menu_select_server_body_connect_mode.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_connect_mode.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_id.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_id.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_info.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_info.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_icon.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_icon.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_sig1.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig1.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_sig2.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig2.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_wifi_sig3.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_wifi_sig3.setVisibility(View.GONE);
                            }
                            break;
                    }

                    // "context" chooses the body panel. Each branch leaves exactly one of the
                    // three panels visible, or none in the default branch.
                    switch (update_layout) {
                        case MENU_SELECT_SERVER_SERVER_LIST:
                            // With no servers yet, the default text panel showing the find-server
                            // hint replaces the list.
                            if (server_item_num > 0) {
                                if (m_menu_select_server_wifi_error_layout.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_wifi_error_layout.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_default_text_layout.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_body_default_text_layout.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_wifi_list_layout.getVisibility() == View.GONE) {
                                    m_menu_select_server_wifi_list_layout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                m_menu_select_server_body_default_text.setText(getResources().getString(R.string.menu_select_server_find_server_hint));

                                if (m_menu_select_server_wifi_error_layout.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_wifi_error_layout.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_wifi_list_layout.getVisibility() == View.VISIBLE) {
                                    m_menu_select_server_wifi_list_layout.setVisibility(View.GONE);
                                }
                                if (m_menu_select_server_body_default_text_layout.getVisibility() == View.GONE) {
                                    m_menu_select_server_body_default_text_layout.setVisibility(View.VISIBLE);
                                }
                            }
                            // Shown only when nothing is on the overlay, so refreshing the list
                            // while a dialog or the menu is up does not call showOverlay again.
                            // This reads mVROverlay directly, so it needs onVROverlayResume to
                            // have run.
                            if (!mVROverlay.isOverlayShow()) {
                                showOverlay(mMenuOverlayView);
                            }
                            break;

                        case MENU_SELECT_SERVER_ERROR:
                            if (m_menu_select_server_wifi_list_layout.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_wifi_list_layout.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_default_text_layout.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_default_text_layout.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_wifi_error_layout.getVisibility() == View.GONE) {
                                m_menu_select_server_wifi_error_layout.setVisibility(View.VISIBLE);
                            }
                            // Always requests the menu. showOverlay still declines when something
                            // is already shown, but records the menu as mLastShownView.
                            showOverlay(mMenuOverlayView);
                            break;

                        // Any other context hides all panels and calls hideOverlay, which also
                        // clears mLastShownView.
                        default:
                            if (m_menu_select_server_wifi_error_layout.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_wifi_error_layout.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_wifi_list_layout.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_wifi_list_layout.setVisibility(View.GONE);
                            }
                            if (m_menu_select_server_body_default_text_layout.getVisibility() == View.VISIBLE) {
                                m_menu_select_server_body_default_text_layout.setVisibility(View.GONE);
                            }
                            hideOverlay();
                            break;
                    }
                    // Taken after the view updates, so replies from a later button or server click
                    // go to this sender.
                    mReplyMsg = msg.replyTo;
                    break;

                default:
                    // Lets the Handler try its own handleMessage for types this callback does not
                    // know.
                    return  false;
            }
            return  true;
        }
    };

    /**
     * Only on API 26 and later does this register the "overlay" channel, which must exist before a
     * notification with that channel ID is posted. On older versions it does nothing and mChannel
     * stays null.
     */
    private void initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = new NotificationChannel(CHANNEL_ID_OVERLAY, "Overlay", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Order matters: the foreground notification comes first, then both layouts and their child
     * views, the two RecyclerViews, the handler and the release-type text. mViewsInitialized is
     * set last, so a deferred show cannot touch half-built views.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        initChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An ongoing notification is required for startForeground on API 26 and later. Below
            // that the service is not made a foreground service here.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_OVERLAY)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // 101 is the notification ID that startForeground uses for this foreground
            // notification.
            startForeground(101, notification);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the views are not attached to any window until the overlay
        // shows them.
        mExitDialogOverlayView = inflater.inflate(R.layout.dialog_exit_hint, null);
        m_dialog_exit_hint_layout = (FrameLayout) mExitDialogOverlayView.findViewById(R.id.dialog_exit_hint_layout);
        m_dialog_exit_hint_title = (TextView) mExitDialogOverlayView.findViewById(R.id.dialog_exit_hint_title);
        m_dialog_exit_hint_body = (TextView) mExitDialogOverlayView.findViewById(R.id.dialog_exit_hint_body);
        m_dialog_exit_hint_button_label = (TextView) mExitDialogOverlayView.findViewById(R.id.dialog_exit_hint_button_label);
        m_dialog_exit_hint_button = (Button) mExitDialogOverlayView.findViewById(R.id.dialog_exit_hint_button);

        mMenuOverlayView = inflater.inflate(R.layout.menu_select_server, null);
        m_menu_select_server_layout = (FrameLayout) mMenuOverlayView.findViewById(R.id.menu_select_server_layout);
        m_menu_select_server_title = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_title);
        m_menu_select_server_body = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_body);
        m_menu_select_server_body_wifi_id = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_id);
        m_menu_select_server_body_wifi_info = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_info);
        m_menu_select_server_body_connect_mode = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_connect_mode);
        m_menu_select_server_version = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_vserion);
        // The client version is written once here and not updated by later messages.
        m_menu_select_server_version.setText(RRClient.getRRClientVersion());
        m_menu_select_server_body_wifi_icon = (ImageView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_icon);
        m_menu_select_server_body_wifi_sig1 = (ImageView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_sig1);
        m_menu_select_server_body_wifi_sig2 = (ImageView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_sig2);
        m_menu_select_server_body_wifi_sig3 = (ImageView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_sig3);
        m_menu_select_server_wifi_list_layout = (RelativeLayout) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_list_layout);
        m_menu_select_server_wifi_error_layout = (RelativeLayout) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_error_layout);
        m_menu_select_server_body_default_text_layout = (RelativeLayout) mMenuOverlayView.findViewById(R.id.menu_select_server_body_default_text_layout);
        m_menu_select_server_body_default_text = (TextView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_default_text);

        RecyclerView recyclerView_server = (RecyclerView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_wifi_list);
        // Vertical lists, not reversed, so adapter index 0 is the top row. The last-used server
        // and the newest error are swapped into that slot.
        recyclerView_server.setLayoutManager(new LinearLayoutManager(RRSystemOverlayService.this, LinearLayoutManager.VERTICAL, false));
        mServerItemAdapter = new ServerItemAdapter(this);
        recyclerView_server.setAdapter(mServerItemAdapter);

        RecyclerView recyclerView_error = (RecyclerView) mMenuOverlayView.findViewById(R.id.menu_select_server_body_error_list);
        recyclerView_error.setLayoutManager(new LinearLayoutManager(RRSystemOverlayService.this, LinearLayoutManager.VERTICAL, false));
        mErrorItemAdapter = new ErrorItemAdapter(this);
        recyclerView_error.setAdapter(mErrorItemAdapter);

        // Bound to the main looper, so mCallback and the views it touches always run on the main
        // thread, whichever thread sends the message.
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
        mService = this;
        // Read once, so all later "VS" comparisons, including those that match error rows by text,
        // use the same value.
        APP_RELEASE_TYPE = getResources().getString(R.string.release_type);
        if (APP_RELEASE_TYPE.equals("VS")) {
            APP_NAME = getResources().getString(R.string.app_name_vs);
            ui_str_dialog_exit_hint_body_connection_lost = getResources().getString(R.string.dialog_exit_hint_body_connection_lost_vs);
            ui_str_dialog_exit_hint_body_server_discover_fail = getResources().getString(R.string.dialog_exit_hint_body_server_discover_fail_vs);
            ui_str_menu_select_server_body = getResources().getString(R.string.menu_select_server_body_vs);
        } else {
            APP_NAME = getResources().getString(R.string.app_name_vbs);
            ui_str_dialog_exit_hint_body_connection_lost = getResources().getString(R.string.dialog_exit_hint_body_connection_lost_vbs);
            ui_str_dialog_exit_hint_body_server_discover_fail = getResources().getString(R.string.dialog_exit_hint_body_server_discover_fail_vbs);
            ui_str_menu_select_server_body = getResources().getString(R.string.menu_select_server_body_vbs);
        }

        mViewsInitialized = true;
    }

    /**
     * Obtains and configures the overlay each time it resumes. The pose's last entry is distance +
     * 0.5 = -2.5. Head catch-up starts at 20 degrees (about 0.349 rad) and stops at 1 degree
     * (about 0.0175 rad). The size scales with |distance|: 3.0 * 0.692 = 2.076 wide by 3.0 * 0.448
     * = 1.344 high.
     */
    @Override
    public void onVROverlayResume() {
        super.onVROverlayResume();

        mVROverlay = (VRSystemDialogOverlay) getVROverlay(mParams);
        float distance = -3.0f;
        double[] defaultTransform = { 1, 0, 0, 0, 0, 0, distance + 0.5};
        mVROverlay.setOverlayPose(defaultTransform);
        mVROverlay.enableHeadCatchup(true, true);
        mVROverlay.setHeadCatchupStartRadian(20*Math.PI/180);
        mVROverlay.setHeadCatchupStopRadian(1*Math.PI/180);
        mVROverlay.setHeadCatchupStartAccelerateRadian(0.005f);
        mVROverlay.setShadowAlpha(0.7f);
        mVROverlay.setOverlayWidth(Math.abs(distance) * 0.69200003f);
        mVROverlay.setOverlayHeight(Math.abs(distance) * 0.448f);

        // Set only after configuration, so showOverlay and the deferred thread never use an
        // overlay that is only partly set up.
        mOverlayInitialized = true;
    }

    /**
     * Empties both lists when the overlay pauses. Resetting the bits to 0 is needed, because
     * otherwise the next error update would compute no added bits against the old mask and leave
     * the emptied list blank. The next server update re-adds every server as new.
     */
    @Override
    public void onVROverlayPause() {
        super.onVROverlayPause();
        mServerItemAdapter.removeAllItem();
        mErrorItemAdapter.removeAllItems();
        mErrorItemAdapter.setErrorBits(0);
    }

    @Override
    public void onVROverlayDestroy() {
        super.onVROverlayDestroy();
    }

    /**
     * Button events go only to the base class; this service adds no handling of its own.
     */
    @Override
    public void onButton(int event, int id, int value) {
        super.onButton(event, id, value);
    }

    /**
     * The same binder is returned for every intent, so all clients share one handler and one
     * mReplyMsg.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Binder that hands back the service instance and its handler. Both methods are
     * package-private, so only code in this package can call them.
     */
    public class RROverlayBinder extends Binder {
        RRSystemOverlayService getService(){
            return RRSystemOverlayService.this;
        }

        Handler getServiceMsgHandler(){
            return mHandler;
        }
    }

    /**
     * Puts view on the overlay or defers the request. Once both flags are true, it shows the view
     * only if RRClient.isIsAppResumed() is true, nothing is already shown and force-hide is off,
     * but it always records the view so ON_DISABLE_FORCE_HIDE_OVERLAY can show it later. A null
     * view is ignored once initialized; before that it still starts a waiting thread that posts
     * nothing.
     */
    private void showOverlay(View view) {
        if (mOverlayInitialized && mViewsInitialized) {
            if (null != view) {
                // An overlay that is already showing is never replaced here. Asking for the menu
                // while the dialog is up only records the menu.
                if (RRClient.isIsAppResumed() && !mVROverlay.isOverlayShow() && !mOverlayForceHide) {
                    mVROverlay.showOverlay(view);
                }
                mLastShownView = view;
            }
        } else {
            //start cowork thread to show overlay after overlay and view initialized
            class CoworkOverlayTask implements Runnable {
                /**
                 * Captured per request, so each deferred thread re-shows its own view and not
                 * whatever mLastShownView holds later.
                 */
                View mView = null;

                public CoworkOverlayTask(View view){
                    mView = view;
                }

                @Override
                public void run() {
                    // Polls every 200 ms until onCreate and onVROverlayResume have both set their
                    // flags. The overlay is then shown through the handler's main looper rather
                    // than this worker thread. An interrupt is printed and the wait goes on.
                    while(!mOverlayInitialized || !mViewsInitialized) {
                        try {
                            Thread.sleep(200, 000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Nothing is posted for a null view, so that thread simply ends.
                    if (null != mView) {
                        // Posting to the main-looper handler runs showOverlay again on the main
                        // thread. The flags are true by then, so it takes the direct path and
                        // applies the usual show rules.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showOverlay(mView);
                            }
                        });
                    }
                }
            }
            // Each call made before initialization starts its own thread. Once the flags are set,
            // each thread posts its own view to be shown or recorded, in whatever order the threads wake.
            new Thread(new CoworkOverlayTask(view)).start();
        }
    }

    /**
     * Clearing mLastShownView is what makes this hide stick. A later ON_DISABLE_FORCE_HIDE_OVERLAY
     * will not bring the view back, unlike after ON_ENABLE_FORCE_HIDE_OVERLAY. Before
     * onVROverlayResume there is no overlay to hide.
     */
    private void hideOverlay() {
        if (mVROverlay != null && mVROverlay.isOverlayShow()) {
            mVROverlay.hideOverlay();
        }
        mLastShownView = null;
    }

    /**
     * Builds a Bundle whose "type" mirrors the Message's what and sends it through mReplyMsg.
     * SELECTED carries the raw bytes under "data". SHOW widens data[0] to an int under "layout",
     * so it needs a non-empty array, and every caller here passes one byte. Other types get an
     * empty Bundle.
     */
    private synchronized void postRRClientMsg(int type, byte[] data) {
        Bundle bundle = new Bundle();
        switch (type) {
            case EXIT_APP:
                bundle.putInt("type", EXIT_APP);
                break;
            case FORCE_EXIT_APP:
                bundle.putInt("type", FORCE_EXIT_APP);
                break;
            case MENU_SELECT_SERVER_SELECTED:
                bundle.putInt("type", MENU_SELECT_SERVER_SELECTED);
                bundle.putByteArray("data", data);
                break;
            case MENU_SELECT_SERVER_SHOW:
                bundle.putInt("type", MENU_SELECT_SERVER_SHOW);
                bundle.putInt("layout", data[0]);
                break;
            default:
                break;
        }
        // With no stored Messenger the message is dropped silently. A RemoteException from a
        // receiver that has gone away is printed and then ignored.
        if (null != mReplyMsg) {
            Message msg = Message.obtain(null, type);
            msg.setData(bundle);
            try {
                mReplyMsg.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the rows of the menu's error panel. itemBits is the mask those rows currently stand
     * for, written only by the error-list update and by onVROverlayPause, and findItemPosition by
     * text is how a bit finds its row.
     */
    private class ErrorItemAdapter extends RecyclerView.Adapter<ErrorItemAdapter.ViewHolder> {

        private List<ErrorItem> errorList = new ArrayList<ErrorItem>();
        private Long itemBits = (long)0;
        private Context context;

        ErrorItemAdapter(Context context){
            this.context = context;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            CardView m_view = null;
            TextView m_menu_select_server_body_error = null;

            ViewHolder(View view){
                super(view);
                m_view = (CardView) view.findViewById(R.id.menu_select_server_body_wifi_error_cardview);
                m_menu_select_server_body_error = (TextView) view.findViewById(R.id.menu_select_server_body_error_text);
                // Applied once at creation; onBindViewHolder applies it again for recycled
                // holders.
                updateLayout();
            }

            /**
             * Forces the card height to the error-layout dimension. It runs on every bind so that
             * a recycled view always gets the same height.
             */
            public void updateLayout() {
                ViewGroup.LayoutParams params = m_view.getLayoutParams();
                params.height = (int) getResources().getDimension(R.dimen.menu_select_server_error_layout_max_height);
                m_view.setLayoutParams(params);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the parent for its layout params but not attached, because
            // RecyclerView attaches views itself.
            View view = LayoutInflater.from(context).inflate(R.layout.menu_select_server_error_cardview, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.updateLayout();
            // The position must be below errorList.size(); the list and its notifications change
            // together in addItem and removeItem.
            ErrorItem item = errorList.get(position);
            viewHolder.m_menu_select_server_body_error.setText(item.getErrorMessage());
        }

        @Override
        public int getItemCount() {
            return errorList.size();
        }

        public void setErrorMessage(int position, String message){
            errorList.get(position).setErrorMessage(message);
            notifyItemChanged(position);
        }

        public String getErrorMessage(int position){
            return errorList.get(position).getErrorMessage();
        }

        public void setErrorBits(long error_bits){
            itemBits = error_bits;
        }

        public long getErrorBits(){
            return itemBits;
        }

        /**
         * Returns the first row whose text equals the argument, or -1 if none does. With duplicate
         * texts only the first is found, so the bit-to-row mapping needs distinct messages.
         */
        public int findItemPosition(String errormessage) {
            for (int i = 0; i < errorList.size(); i++) {
                ErrorItem item = errorList.get(i);
                if (item.getErrorMessage().equals(errormessage)) {
                    return i;
                }
            }
            return -1;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * The position must be between 0 and the current size. The error update always passes the
         * size, appending at the end.
         */
        public void addItem(ErrorItem item, int position) {
            errorList.add(position, item);
            notifyItemInserted(position);
        }

        public void removeItem(int position) {
            errorList.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * The count is taken before clearing so the removal notice covers exactly the rows that
         * were present. An empty list notifies a range of 0.
         */
        public void removeAllItems() {
            int count = errorList.size();
            errorList.clear();
            notifyItemRangeRemoved(0, count);
        }

        /**
         * Swaps the two entries rather than shifting the ones between them. For example, [A,B,C]
         * with move(2,0) becomes [C,B,A]. Equal positions leave the list unchanged.
         */
        public void moveItem(int fromPosition, int toPosition) {
            ErrorItem buffer = errorList.get(toPosition);
            errorList.set(toPosition, errorList.get(fromPosition));
            errorList.set(fromPosition, buffer);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * One error row. Its text is also its identity, since rows are found and removed by comparing
     * text.
     */
    private class ErrorItem {
        private String mErrorMsg = "";

        public ErrorItem() {}

        public ErrorItem(String errorMsg) {
            mErrorMsg = errorMsg;
        }

        public String getErrorMessage() {
            return mErrorMsg;
        }

        public void setErrorMessage(String errorMsg) {
            mErrorMsg = errorMsg;
        }
    }

    /**
     * Holds the server rows, keyed by ip. mExist is only bookkeeping for the mark-and-sweep in the
     * list update and is never shown.
     */
    private class ServerItemAdapter extends RecyclerView.Adapter<ServerItemAdapter.ViewHolder> {

        private List<ServerItem> serverList = new ArrayList<ServerItem>();
        private Context context;

        ServerItemAdapter(Context context){
            this.context = context;
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            CardView m_view = null;
            TextView m_menu_select_server_body_wifi_list_server_name = null;
            TextView m_menu_select_server_body_wifi_list_server_status = null;
            TextView m_menu_select_server_body_wifi_list_server_address = null;

            /**
             * Reads the position at click time, so a recycled holder acts on its current row. It
             * builds "name:ip:port:protocol"; for example, name "Desk", ip "host", port 9000 and
             * protocol 1 give "Desk:host:9000:1". The row is marked selected just before
             * onClickItem, so its check passes.
             */
            View.OnClickListener mClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    ServerItem item = serverList.get(position);
                    view.setSelected(true);
                    onClickItem(view, (item.getName() + ":"+ item.getIp() + ":" + item.getPort() + ":" + item.getProtocolType()));
                }
            };

            /**
             * Swaps between two background drawables on hover enter and exit. Returning false
             * leaves the event unconsumed for other handlers.
             */
            View.OnHoverListener mHoverListener = new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            view.setBackground(context.getDrawable(R.drawable.menu_select_server_body_wifi_list_gray));
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            view.setBackground(context.getDrawable(R.drawable.menu_select_server_body_wifi_list_dark));
                            break;
                    }
                    return false;
                }
            };

            /**
             * Listeners are attached once per holder, not per bind. This works because the click
             * listener looks up its row at click time.
             */
            ViewHolder(View view) {
                super(view);
                m_view = (CardView) view.findViewById(R.id.menu_select_server_body_wifi_list_server_cardview);
                m_view.setOnClickListener(mClickListener);
                m_view.setOnHoverListener(mHoverListener);

                m_menu_select_server_body_wifi_list_server_name = (TextView) view.findViewById(R.id.menu_select_server_body_wifi_list_server_name);
                m_menu_select_server_body_wifi_list_server_status = (TextView) view.findViewById(R.id.menu_select_server_body_wifi_list_server_status);
                m_menu_select_server_body_wifi_list_server_address = (TextView) view.findViewById(R.id.menu_select_server_body_wifi_list_server_address);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.menu_select_server_cardview, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * The address line shows only the ip; port and protocol appear only in the click payload.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            ServerItem item = serverList.get(position);
            viewHolder.m_menu_select_server_body_wifi_list_server_name.setText(item.getName());
            viewHolder.m_menu_select_server_body_wifi_list_server_status.setText(item.getStatus());
            viewHolder.m_menu_select_server_body_wifi_list_server_address.setText(item.getIp());
        }

        @Override
        public int getItemCount() {
            return serverList.size();
        }

        /**
         * Sends the payload encoded with the platform default charset as
         * MENU_SELECT_SERVER_SELECTED. It then closes the menu through hideOverlay, which clears
         * mLastShownView, and deselects the card so the next click repeats the same path.
         */
        public void onClickItem(View view, String item) {
            if (view.isSelected()) {
                ((RRSystemOverlayService)context).postRRClientMsg(MENU_SELECT_SERVER_SELECTED, item.getBytes());
                hideOverlay();
                view.setSelected(false);
            }
        }

        /**
         * No notification is sent because the exist flag is not displayed; only the sweep reads
         * it.
         */
        public void setExist(int position, boolean exist) {
            serverList.get(position).setExist(exist);
        }

        public boolean getExist(int position) {
            return serverList.get(position).getExist();
        }

        /**
         * The status and name setters notify a change for that row, since both are shown on the
         * card.
         */
        public void setStatus(int position, String status) {
            serverList.get(position).setStatus(status);
            notifyItemChanged(position);
        }

        public String getStatus(int position) {
            return serverList.get(position).getStatus();
        }

        public void setName(int position, String name) {
            serverList.get(position).setName(name);
            notifyItemChanged(position);
        }

        public String getName(int position) {
            return serverList.get(position).getName();
        }

        /**
         * Linear search by exact ip text; returns -1 when no row matches, which the list update
         * treats as a new server.
         */
        public int findItemPosition(String ip) {
            for (int i = 0; i < serverList.size(); i++) {
                ServerItem item = serverList.get(i);
                if (item.getIp().equals(ip)) {
                    return i;
                }
            }
            return -1;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public void addItem(ServerItem item, int position) {
            serverList.add(position, item);
            notifyItemInserted(position);
        }

        public void removeItem(int position) {
            serverList.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * Used on pause. The next list update then re-adds every reported server as a new row.
         */
        public void removeAllItem() {
            int count = serverList.size();
            serverList.clear();
            notifyItemRangeRemoved(0,count);
        }

        /**
         * Swaps the two rows, in the same way as the error adapter's moveItem.
         */
        public void moveItem(int fromPosition, int toPosition) {
            ServerItem buffer = serverList.get(toPosition);
            serverList.set(toPosition, serverList.get(fromPosition));
            serverList.set(fromPosition, buffer);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * A server row. The full constructor sets mExist to true, so a server added during a list
     * update survives the sweep at the end of that same update; the empty constructor leaves it
     * false.
     */
    private class ServerItem {

        private String mIp = "";
        private int mPort = 0;
        private int mProtocolType = 0;
        private String mStatus = "";
        private String mName = "";
        private boolean mExist = false;

        public ServerItem(String item_ip, int item_port, int item_protocoltype, String item_status, String item_name) {
            mIp = item_ip;
            mPort = item_port;
            mProtocolType = item_protocoltype;
            mStatus = item_status;
            mName = item_name;
            mExist = true;
        }

        public ServerItem() {}

        public String getIp() {return mIp;}

        public void setIp(String item_ip) {mIp = item_ip;}

        public int getPort() {return mPort;}

        public void setPort(int item_port) {mPort = item_port;}

        public int getProtocolType() {return mProtocolType;}

        public void setProtocolType(int item_protocoltype) {mProtocolType = item_protocoltype;}

        public String getStatus() {return mStatus;}

        public void setStatus(String item_status) {mStatus = item_status;}

        public String getName() {return mName;}

        public void setName(String item_name) {mName = item_name;}

        public boolean getExist() {return mExist;}

        public void setExist(boolean item_exist) {mExist = item_exist;}
    }
}
