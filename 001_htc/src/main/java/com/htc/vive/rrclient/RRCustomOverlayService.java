/*
 * Runs a foreground Android service that shows short text hints on a VR overlay panel. onCreate
 * inflates two hint layouts, reads the display density and picks release-specific strings, and
 * onVROverlayResume later obtains the overlay object. Clients bind, take the main-looper Handler
 * from the binder and send Messages whose Bundle "type" selects a hint. The callback fills a
 * label, measures the layout, sizes and places the overlay through setOverlayParam, then calls
 * showOverlay. Two volatile flags hold back showing until both setup steps have run, and a
 * force-hide flag plus the last requested view let hints be suppressed and later restored.
 */
package com.htc.vive.rrclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.vr.sdk.overlay.VRCustomizeOverlay;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;

import java.util.Objects;

public class RRCustomOverlayService extends VROverlayService {
    private static final String TAG               = "RRCustomOverlayService";
    /**
     * Set once in onCreate from a string resource and compared with "VS" both there and when
     * update notices are built, so the two sets of branches must stay in step.
     */
    private              String APP_RELEASE_TYPE  = "";
    private              String APP_NAME          = "";
    /**
     * Format strings for the two update notices. In the "VS" branch they take the app name as an
     * extra argument, as the callback's String.format calls show.
     */
    private              String ui_str_toast_hint_update_notice = "";
    private              String ui_str_toast_hint_update_notice_with_line = "";

    /**
     * Filled from the default display in onCreate. setOverlayParam divides pixel sizes by its
     * density, so it must be set before any sizing message is handled.
     */
    private             DisplayMetrics  mDisplayMetrics         = null;
    private             NotificationChannel mChannel            = null;

    private             final Binder    mBinder                 = new RROverlayBinder();
    /**
     * Created in onCreate on the main looper, so every message and every deferred show runs on the
     * main thread. The polling threads in showOverlay post through it.
     */
    private             Handler mHandler                        = null;
    /**
     * Null until onVROverlayResume runs; while it is null, the callback re-queues display
     * messages.
     */
    private             VRCustomizeOverlay mVROverlay           = null;

    /**
     * Root views inflated in onCreate. The dashboard view is used only for the open-dashboard
     * hint, and the message view for every other text hint.
     */
    private             View mDashboardToastView                = null;
    private             View mMessageToastView                  = null;
    /**
     * The last view passed to showOverlay once the service was ready, kept even if it was not
     * actually shown. hideOverlay clears it; force-hide does not.
     */
    private             View mLastShownView                     = null;
    /**
     * Volatile because the polling thread in showOverlay reads it off the main thread. Set last in
     * onCreate, after all views and strings exist.
     */
    public              volatile boolean mViewsInitialized      = false;

    /**
     * Set at the end of onVROverlayResume, after the overlay has been obtained and sized; never
     * cleared in this class.
     */
    public              volatile boolean mOverlayInitialized    = false;
    /**
     * While true, showOverlay records views but does not show them. Toggled only by the two
     * force-hide messages.
     */
    public              boolean mOverlayForceHide               = false;

    private             VROverlayParams mParams                 =
            new VROverlayParams(new VROverlayType(2));

    private             RelativeLayout  m_toast_hint_dashboard_layout               = null               ;
    private             ViewGroup.LayoutParams  m_toast_hint_dashboard_layout_param = null               ;
    private             ImageView       m_toast_hint_dashboard_ctl                  = null               ;
    private             TextView        m_toast_hint_open_dashboard_label           = null               ;
    private             TextView        m_toast_hint_open_dashboard2_label          = null               ;
    private             AnimationDrawable m_ctl_hint_anim                           = null               ;

    private             TextView        m_toast_hint_message_label                  = null               ;
    private             RelativeLayout  m_toast_hint_message_layout                 = null               ;
    private             ViewGroup.LayoutParams  m_toast_hint_message_layout_param   = null               ;

    /**
     * Message types, read from the Bundle key "type". Any value not listed here makes the callback
     * return false.
     */
    public              static final int ON_ENABLE_FORCE_HIDE_OVERLAY               = 10                 ;
    public              static final int ON_DISABLE_FORCE_HIDE_OVERLAY              = 11                 ;

    /**
     * The callback checks 300 to 307 as one block to delay messages until the overlay exists, so
     * new display types belong inside that range. 308 lies outside it and is handled at once.
     */
    public              static final int TOAST_OPEN_DASHBOARD_DISPLAY               = 300                ;
    public              static final int TOAST_CONNECT_TYPE_DISPLAY                 = 301                ;
    public              static final int TOAST_CLIENT_VERSION_DISPLAY               = 302                ;
    public              static final int TOAST_UPDATE_NOTICE_DISPLAY                = 303                ;
    public              static final int TOAST_UPDATE_NOTICE_WITH_LINE_DISPLAY      = 304                ;
    public              static final int TOAST_CONNECT_STATUS_DISPLAY               = 305                ;
    public              static final int TOAST_ENABLE_CTL_COMP_DISPLAY              = 306                ;
    public              static final int TOAST_DISABLE_CTL_COMP_DISPLAY             = 307                ;
    public              static final int TOAST_OPEN_DASHBOARD_HIDE                  = 308                ;

    /**
     * Used both by the channel created in initChannel and by the foreground notification built in
     * onCreate; the two must match.
     */
    private static final String CHANNEL_ID_OVERLAY               = "overlay";

    public RRCustomOverlayService() {
    }

    /**
     * Notification channels exist only from API 26, so older systems skip this and get no channel.
     */
    private void initChannel() {
        // api 26 以上才允许使用通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建一个渠道
            mChannel = new NotificationChannel(CHANNEL_ID_OVERLAY,
                    "Overlay", NotificationManager.IMPORTANCE_DEFAULT);

            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
    }

    /**
     * Android runs this before any client can bind, so the Handler, views and strings exist before
     * the first message arrives. mViewsInitialized is set only at the very end.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The channel must exist before a notification that names it is posted.
        initChannel();
        // Run as a foreground service with an ongoing notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_OVERLAY)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

                // Makes the service foreground with notification id 101; startForeground needs a
                // non-zero id.
                startForeground(101, notification);
            }
        }

        {
            /***************************************************
             *  取得 UI 显示画面大小相关参数
             ***************************************************/
            DisplayManager dm = (DisplayManager) getSystemService(DISPLAY_SERVICE);
            Display primaryDisplay = dm.getDisplay(Display.DEFAULT_DISPLAY);
            mDisplayMetrics = new DisplayMetrics();
            // Only the density is used later, to turn measured pixel sizes into
            // density-independent units that setOverlayParam scales by 0.001.
            primaryDisplay.getMetrics(mDisplayMetrics);
        }

        {
            /***************************************************
             *  初始化 OverlayView Layout
             ***************************************************/
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // toast_hint_dahsboard
            mDashboardToastView = inflater.inflate(R.layout.toast_hint_dashboard, null);
            // Later, the root layout of each hint is measured, and its size decides the overlay's
            // width and height.
            m_toast_hint_dashboard_layout = mDashboardToastView.findViewById(R.id.toast_hint_dashboard_root_layout);
            m_toast_hint_dashboard_layout_param = m_toast_hint_dashboard_layout.getLayoutParams();
            m_toast_hint_dashboard_ctl = mDashboardToastView.findViewById(R.id.toast_hind_dashboard_ctl_l);
            m_toast_hint_dashboard_ctl.setBackgroundResource(R.drawable.toast_hint_dashboard_ctl_anim);
            m_toast_hint_open_dashboard_label = mDashboardToastView.findViewById(R.id.toast_hind_dashboard_text);
            m_toast_hint_open_dashboard2_label = mDashboardToastView.findViewById(R.id.toast_hind_dashboard_text2);
            // The cast needs the drawable set as background just above to be an animation list.
            // The dashboard hint starts this animation each time it is shown.
            m_ctl_hint_anim = (AnimationDrawable)m_toast_hint_dashboard_ctl.getBackground();
            // toast_hint_message
            mMessageToastView = inflater.inflate(R.layout.toast_hint_message, null);
            m_toast_hint_message_layout = mMessageToastView.findViewById(R.id.toast_hint_message_root_layout);
            m_toast_hint_message_layout_param = m_toast_hint_message_layout.getLayoutParams();
            // All message hints share one label, so each message overwrites the previous text.
            m_toast_hint_message_label = mMessageToastView.findViewById(R.id.toast_hint_message_text);
            // Messages are handled on the main looper.
            mHandler = new Handler(Looper.getMainLooper(), mCallback);
        }

        // Any value other than "VS" takes the else branch and gets the VBS strings.
        APP_RELEASE_TYPE = this.getResources().getString(R.string.release_type);
        if (APP_RELEASE_TYPE.equals("VS") ) {
            APP_NAME = this.getResources().getString(R.string.app_name_vs);
            ui_str_toast_hint_update_notice = this.getResources().getString(R.string.toast_hint_update_notice_vs);
            ui_str_toast_hint_update_notice_with_line = this.getResources().getString(R.string.toast_hint_update_notice_with_line_vs);
        } else {
            //VBS
            APP_NAME = this.getResources().getString(R.string.app_name_vbs);
            ui_str_toast_hint_update_notice = this.getResources().getString(R.string.toast_hint_update_notice_vbs);
            ui_str_toast_hint_update_notice_with_line = this.getResources().getString(R.string.toast_hint_update_notice_with_line_vbs);
        }
        // Written last, so the volatile write makes every field set above visible to a polling
        // thread that sees the flag as true.
        mViewsInitialized = true;
    }

    @Override
    public void onVROverlayResume() {
        super.onVROverlayResume();

        // Reassigned on every resume, with the same mParams each time.
        mVROverlay = (VRCustomizeOverlay) getVROverlay(mParams);

        // Default pose and size, used until a display message calls setOverlayParam. The last
        // value works out to -1.0 + 0.5 = -0.5, the same z + 0.5 offset that setOverlayParam adds.
        mVROverlay.setOverlayPose(new double[] {
                1.0, 0.0, 0.0, 0.0, 0.0, -0.349, -1.0f + 0.5
        });
        // Math.abs(-1.0f) is 1, so the default width is 0.521 and the height 0.128, matching the z
        // = -1.0 scale factor used by setOverlayParam.
        mVROverlay.setOverlayWidth(Math.abs(-1.0f) * .521f);
        mVROverlay.setOverlayHeight(Math.abs(-1.0f) * .128f);

        // Set after pose and size, so a waiting showOverlay only proceeds once the overlay has
        // been placed.
        mOverlayInitialized = true;
    }

    @Override
    public void onVROverlayPause() {
        super.onVROverlayPause();
    }

    @Override
    public void onVROverlayDestroy() {
        super.onVROverlayDestroy();
    }

    @Override
    public void onButton(int overlayId, int button, int event) {
        super.onButton(overlayId, button, event);
    }

    // The Service can serve as custom message callback
    @Override
    public IBinder onBind(Intent intent) {
        // Clients get mHandler from this binder and post Messages to it; the callback below reads
        // each message's Bundle "type" key.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Once ready, shows view only when RRClient.isIsAppResumed() returns true, nothing is
     * currently shown and force-hide is off; a null view is ignored.
     */
    private void showOverlay(View view) {
        // Messages can arrive before onVROverlayResume has created mVROverlay. In that case each
        // call starts its own thread, which polls every 200 ms until both flags are true and then
        // shows the view on the main thread.
        if (!mOverlayInitialized || !mViewsInitialized) {
            // Wait on a background thread until the overlay and views are ready.
            class CoworkOverlayTask implements Runnable {
                View view = null;
                CoworkOverlayTask(View view) {
                    this.view = view;
                }
                public void run() {
                    // Reads the two volatile flags. An InterruptedException is only printed, so
                    // the loop keeps waiting.
                    while (!mOverlayInitialized || !mViewsInitialized) {
                        try {
                            Thread.sleep(200, 0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Re-entering through the main-thread Handler reruns the readiness and
                    // visibility checks on the main thread, where the overlay is otherwise used.
                    final View shownView = view;
                    mHandler.post(new Runnable() {
                        public void run() {
                            showOverlay(shownView);
                        }
                    });
                }
            }

            new Thread(new CoworkOverlayTask(view)).start();
        }
        else {
            if (view != null) {
                // The display cases hide the overlay before calling here, so this check matters
                // mostly for deferred calls and the force-hide restore path.
                if (RRClient.isIsAppResumed() && !mVROverlay.isOverlayShow() && !mOverlayForceHide) {
                    mVROverlay.showOverlay(view);
                }

                // The view is remembered even when it was not shown. This lets
                // ON_DISABLE_FORCE_HIDE_OVERLAY bring it back later.
                mLastShownView = view;
            }
        }
    }

    /**
     * Also clears mLastShownView, so after an explicit hide, ON_DISABLE_FORCE_HIDE_OVERLAY has
     * nothing to restore.
     */
    private void hideOverlay() {
        if (mVROverlay != null && mVROverlay.isOverlayShow()){
            mVROverlay.hideOverlay();
        }
        mLastShownView = null;
    }

    /**
     * Turns a measured pixel size and a position into overlay units. x and y are scaled by 0.001,
     * z is offset by 0.5, and the size grows with the distance |z|.
     */
    private void setOverlayParam(int pixelWidth, int pixelHeight, float x, float y, float z){
        if (mVROverlay != null) {
            // Unlike the pose in onVROverlayResume, the first four values here are fixed numbers
            // other than 1, 0, 0, 0; only the last three carry the position.
            mVROverlay.setOverlayPose(new double[]{
                    0.9890159, -0.1478094, 0.0, 0.0, x * .001f, y * .001f, z + 0.5
            });
            // Example: a 600 px wide layout at density 2.0 gives (300 - 2) * 0.001 = 0.298, times
            // |z| = 1.0 gives 0.298; at z = -1.4 it becomes 0.4172. The height uses the same
            // formula. Nothing happens while mVROverlay is null.
            mVROverlay.setOverlayWidth( (pixelWidth / mDisplayMetrics.density - 2.0f) * .001f * Math.abs(z));
            mVROverlay.setOverlayHeight( (pixelHeight / mDisplayMetrics.density - 2.0f) * .001f * Math.abs(z));
        }
    }

    /**
     * Callers reach the overlay code by sending Messages to the returned Handler, which runs them
     * on the main looper.
     */
    public class RROverlayBinder extends Binder {
        // The Service instance in case you want to do something in Service
        RRCustomOverlayService getService() {
            return RRCustomOverlayService.this;
        }

        // expose members and functions in Service
        Handler getServiceMsgHandler() {
            return RRCustomOverlayService.this.mHandler;
        }
    }

    // Deliver the received message to Service thread.
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message with no "type" key reads 0, falls to the default branch and is left
            // unhandled.
            Bundle bundle = msg.getData();
            int type = bundle.getInt("type");

            // While the overlay is missing, display messages 300 to 307 are re-queued every 200
            // ms. Hide and force-hide messages pass straight through.
            if (mVROverlay == null && type >= TOAST_OPEN_DASHBOARD_DISPLAY && type <= TOAST_DISABLE_CTL_COMP_DISPLAY) {
                // Message.obtain(msg) copies the message, because the Looper recycles the original
                // once this callback returns. Returning true marks the original as handled.
                mHandler.sendMessageDelayed(Message.obtain(msg), 200);
                return true;
            }

            switch (type) {
                case TOAST_CONNECT_TYPE_DISPLAY: {
                    if (mVROverlay != null) {
                        // Each display case hides the current overlay first, because showOverlay
                        // only shows a view when nothing is showing. If mVROverlay is still null,
                        // the message is posted again 200 ms later.
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        // connect_mode 0, 1 and 2 pick the string resources named for cable, wifi
                        // and tethering, and any other value picks the generic one. Missing keys
                        // read as 0 and null.
                        int connect_mode = bundle.getInt("connect_mode");
                        String server_name = bundle.getString("server_name");
                        String server_url = bundle.getString("server_url");

						if( connect_mode == 0 ){
							String connect_type = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_connect_type_usb_cable);
							m_toast_hint_message_label.setText(connect_type);
						} else if (connect_mode == 1) {
							String connect_type = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_connect_type_wifi);
							boolean get_server_name = (server_name!=null && !server_name.isEmpty());
							boolean get_server_url = (server_url!=null && !server_url.isEmpty());
							// Example: name "A" with url "B" appends "\n(A:B)", name alone appends
							// "\n(A)", url alone appends "\n(B)", and neither appends nothing.
							if( get_server_name || get_server_url ) {
								connect_type += ("\n(" +
										(get_server_name? (server_name + (get_server_url? ":":"")) : "" )+
										(get_server_url? server_url : "" )+
										")") ;
							}
							m_toast_hint_message_label.setText(connect_type);
						} else if (connect_mode == 2) {
							String connect_type = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_connect_type_usb_tethering);
							m_toast_hint_message_label.setText(connect_type);
						} else {
							String connect_type = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_connect_type);
							m_toast_hint_message_label.setText(connect_type);
						}
						// measure(0, 0) passes an unspecified spec, so the layout takes its
						// content size. It must come after setText for the new text to count.
						m_toast_hint_message_layout.measure(0, 0);
						float w = m_toast_hint_message_layout.getMeasuredWidth();
						float h = m_toast_hint_message_layout.getMeasuredHeight();
						// Message hints sit at y = -340 with z = -1.0, which setOverlayParam turns
						// into y = -0.34 and z = -0.5.
						RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                // Runs even while mVROverlay is null and also forgets the last view, unlike the
                // force-hide message.
                case TOAST_OPEN_DASHBOARD_HIDE: {
                    hideOverlay();
                }
                break;

                case TOAST_OPEN_DASHBOARD_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }

                        String open_dashboard = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_open_dashboard);
                        m_toast_hint_open_dashboard_label.setText(open_dashboard);

                        open_dashboard = RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_open_dashboard2);
                        m_toast_hint_open_dashboard2_label.setText(open_dashboard);
                        // The dashboard hint is measured from its own root layout. It is placed
                        // lower and further away than message hints, at y = -400 and z = -1.4,
                        // which also makes it 1.4 times larger per pixel.
                        m_toast_hint_dashboard_layout.measure(0, 0);
                        float w = m_toast_hint_dashboard_layout.getMeasuredWidth();
                        float h = m_toast_hint_dashboard_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam((int) w, (int) h, 0.0f, -400f, -1.4f);

                        // Runs the frame animation of the control image fetched in onCreate.
                        m_ctl_hint_anim.start();
                    }
                    showOverlay(mDashboardToastView);
                }
                break;

                case TOAST_CLIENT_VERSION_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        String client_line = bundle.getString("release_line");
                        String client_version = bundle.getString("app_version");
                        // substring(2) drops the first two characters, so "xx1.0" shows as "1.0".
                        // A missing "app_version" throws NullPointerException, and one shorter
                        // than two characters throws StringIndexOutOfBoundsException.
                        client_version = Objects.requireNonNull(client_version).substring(2);
                        // The format string gets the app name, the "release_line" value and the
                        // shortened version, in that order.
                        m_toast_hint_message_label.setText(String.format(RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_client_version), APP_NAME, client_line, client_version));
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                case TOAST_UPDATE_NOTICE_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        // Only the "VS" string is formatted with the app name; the other string is
                        // shown as it stands.
                        if (APP_RELEASE_TYPE.equals("VS")) {
                            m_toast_hint_message_label.setText(String.format(ui_str_toast_hint_update_notice, APP_NAME));
                        } else {
                            m_toast_hint_message_label.setText(ui_str_toast_hint_update_notice);
                        }
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);

                }
                break;

                case TOAST_UPDATE_NOTICE_WITH_LINE_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        String client_line = bundle.getString("release_line");
                        // The two format strings take different arguments: the "VS" one takes the
                        // app name and then the release line, the other only the release line.
                        if (APP_RELEASE_TYPE.equals("VS") ) {
                            m_toast_hint_message_label.setText(String.format(ui_str_toast_hint_update_notice_with_line, APP_NAME, client_line));
                        } else {
                            m_toast_hint_message_label.setText(String.format(ui_str_toast_hint_update_notice_with_line, client_line));
                        }
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                case TOAST_CONNECT_STATUS_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        m_toast_hint_message_label.setText(String.format(RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_connect_status), APP_NAME));
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                case TOAST_ENABLE_CTL_COMP_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        String server_content = bundle.getString("server_content");
                        // With no "server_content", the label is not updated and keeps the text of
                        // the previous message hint, but it is still measured and shown.
                        if (!(server_content == null || server_content.isEmpty()) ) {
                            String output = String.format(RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_select_compatibility_mode), server_content);
                            m_toast_hint_message_label.setText(output);
                        }
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                case TOAST_DISABLE_CTL_COMP_DISPLAY: {
                    if (mVROverlay != null) {
                        if (mVROverlay.isOverlayShow()) {
                            mVROverlay.hideOverlay();
                        }
                        String server_content = bundle.getString("server_content");
                        if (!(server_content == null || server_content.isEmpty()) ) {
                            String output = String.format(RRCustomOverlayService.this.getResources().getString(R.string.toast_hint_clear_compatibility_mode), server_content);
                            m_toast_hint_message_label.setText(output);
                        }
                        m_toast_hint_message_layout.measure(0, 0);
                        float w = m_toast_hint_message_layout.getMeasuredWidth();
                        float h = m_toast_hint_message_layout.getMeasuredHeight();
                        RRCustomOverlayService.this.setOverlayParam( (int)w, (int)h, 0.0f, -340f, -1.0f);
                    }
                    showOverlay(mMessageToastView);
                }
                break;

                // Hides at once but keeps mLastShownView, so disabling force-hide can bring the
                // same view back. Display messages that arrive meanwhile are recorded but not
                // shown.
                case ON_ENABLE_FORCE_HIDE_OVERLAY: {
                    mOverlayForceHide = true;

                    if (mVROverlay != null && mVROverlay.isOverlayShow()) {
                        mVROverlay.hideOverlay();
                    }
                }
                break;

                case ON_DISABLE_FORCE_HIDE_OVERLAY: {
                    mOverlayForceHide = false;

                    // showOverlay checks again whether the app is resumed; if not, the view stays
                    // recorded but hidden.
                    if (mLastShownView != null) {
                        showOverlay(mLastShownView);
                    }
                }
                break;

                default:
                    // Returning false lets the Handler fall back to its own handleMessage for
                    // unknown types.
                    return false;
            }
            // Every handled type reports true, so the Handler does not process the message
            // further.
            return true;
        }
    };
}
