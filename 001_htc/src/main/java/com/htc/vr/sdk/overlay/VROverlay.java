/*
 * Base class for a VR overlay. It renders an ordinary Android view into a remote overlay reached
 * through IVROverlayServiceManager, and turns ray and button input back into hover and touch
 * MotionEvents on that view. Showing wraps the view in a FrameLayout attached invisibly to the
 * WindowManager, measures it, pushes width, height and surface size to the service, and sends the
 * view through sendViewBitmap on each pre-draw. Hiding and pausing tear this down again. Ray
 * events convert normalized coordinates to pixels in a per-device MultiTouchEvent, and button
 * events turn those positions into down, move and up touches while driving the gaze timer and
 * listener callbacks. Most calls need an overlay id from genOverlay or regenOverlay first and
 * otherwise return OverlayUnavailable.
 */
package com.htc.vr.sdk.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declared abstract, so instances come only from subclasses; the fields below are read and written
 * both by the caller's thread and by work posted with runOnUiThreadSync.
 */
public abstract class VROverlay {
    private final String TAG = "VROverlay";

    /**
     * Values for setQuality, which forwards the int to the service without checking it against
     * these constants.
     */
    final public static int RENDER_QUALITY_HIGH = 0;
    final public static int RENDER_QUALITY_MEDIUM = 1;
    final public static int RENDER_QUALITY_LOW = 2;

    /**
     * Compared with mService.mGazeTriggerType: in gaze mode TIMEOUT drops button events from real
     * devices, and BUTTON keeps the gaze timer from starting and from synthesizing a click.
     */
    final public static int TRIGGER_TYPE_TIMEOUT = 1;
    final public static int TRIGGER_TYPE_BUTTON = 2;
    final public static int TRIGGER_TYPE_TIMEOUT_BUTTON = 3;

    /**
     * Compared with mService.mInteractionMode; within this class only MODE_TYPE_GAZE changes
     * behavior, in the int onButtonEvent.
     */
    final public static int MODE_TYPE_SYSTEMDEFAULT = 1;
    final public static int MODE_TYPE_GAZE = 2;
    final public static int MODE_TYPE_CONTROLLER = 3;

    /**
     * This listener interface is used for generate ray event, based on {@link VRInputId}.
     */
    public interface OnRayEventListener {
        /**
         * When the ray out.
         *
         * @param view the Overlay View.
         */
        void onRayOut(final View view);

        /**
         * When the ray in.
         *
         * @param view the Overlay View.
         */
        void onRayIn(final View view);

        /**
         * When the ray hover.
         *
         * @param view the Overlay View.
         * @param x    hovered x position(pixel).
         * @param y    hovered y position(pixel).
         */
        void onRayHover(final View view, final float x, final float y);

        /**
         * When the ray click.
         *
         * @param view     the Overlay View.
         * @param type     the event
         * @param inputId  the input id
         */
        void onRayClick(final View view,
                        final VREventType type, final VRInputId inputId);
    }

    /**
     * This listener interface is used for generate keyboard event, based on keys.
     */
    public interface OnKeyboardEventListener {
        /**
         * When press keys.
         *
         * @param gravity  the gravity value.
         * @param keys     the keys.
         */
        void onKey(final int gravity, final int[] keys);
    }

    /**
     * This listener interface is used for generate button event when out of bound.
     * This callback is deprecated. Please see {@link OnOutOfBoundListener}.
     */
    @Deprecated
    public interface OnOutOfBoundButtonEventListener {
        /**
         * When out of bound
         *
         * @param eventType the event
         * @param inputId the input id
         * @param deviceIndex the device index
         */
        void onOutOfBoundButtonEvent(final VREventType eventType, final VRInputId inputId, final int deviceIndex);
    }

    /**
     * This listener interface is used for generate button event when out of bound.
     * Replaces {@link OnOutOfBoundButtonEventListener}.
     */
    public interface OnOutOfBoundListener {
        /**
         * When out of bound
         *
         * @param eventType the event, see {@link VREventType}.
         * @param inputId the input id, see {@link VRInputId}.
         * @param deviceIndex the device index.
         */
        void onOutOfBoundListener(final int eventType, final int inputId, final int deviceIndex);
    }

    // Ray and Keyboard parameter view root view.
    protected ViewGroup mOverlayViewRoot = null;

    protected View mOverlayView = null;

    /**
     * Bit set of input ids whose press and release become touches. mUserSetTriggerIdFlags replaces
     * it whenever that is non-zero, so 0 there means use these defaults. The constructor and
     * onVROverlayResume reset it by client version, and onDefaultTriggerIdChanged widens it.
     */
    protected int mDefaultTriggerIdFlags = VRTypes.DefaultFlag;
    protected int mUserSetTriggerIdFlags = 0;

    /**
     * Fraction from 0 to 1 of the hit view's width and height where the ray landed; written only
     * by isViewHit for overlay type 6 and -1 until then.
     */
    protected float mKeyboardViewX = -1;
    protected float mKeyboardViewY = -1;
    /**
     * Pixel position of the latest ray in the overlay view, with a top-left origin, or -1 when the
     * ray is off the overlay; overwritten by every onRayEvent whatever the device.
     */
    protected float mViewX = -1;
    protected float mViewY = -1;

    /**
     * One entry per device index, appended the first time that device sends a ray event; entries
     * are never removed, and hiding only resets their fields.
     */
    protected List<MultiTouchEvent> mMultiTouchEvents = new ArrayList<>();
    /**
     * Last normalized ray coordinates as received, with a bottom-left origin; the show methods
     * replay them so hover is restored after showing.
     */
    protected float mRayX = -1;
    protected float mRayY = -1;

    /**
     * Set by the view-based show methods and showOverlayImmediate, cleared by both hide methods;
     * the int onButtonEvent ignores input while it is false.
     */
    protected boolean mShown = false;

    /**
     * Explicit width and height ratios the service accepted; -1 means unset, and sizes are then
     * derived from pixel sizes. Updated only when setOverlayWidth or setOverlayHeight get None
     * back.
     */
    protected float mWidthRatio = -1;
    protected float mHeightRatio = -1;

    /**
     * Copy of the last accepted pose, except that element 6 is stored minus 0.5; the default -0.5
     * therefore matches a pose whose element 6 is 0. Auto-scaling multiplies measured size by
     * mPose[6] and then takes the absolute value.
     */
    protected double[] mPose = {1, 0, 0, 0, 0, 0, (0-0.5)};

    // Size the overlay from the measured view size.
    private boolean mNewScale = false;

    // Auto set scale by pose
    private boolean mAutoScale = false;

    /**
     * Clickable hovered view found after the latest ray event, and the one found before it; a
     * change between them drives onRayIn, onRayOut and the gaze timer.
     */
    protected View mHitView = null;
    protected View mPreHitView = null;
    /**
     * Keyed by device index; the int onButtonEvent uses it to choose which listener gets
     * onRayClick. Cleared on every show and hide.
     */
    protected HashMap<Integer, View> mHitViewMap = new HashMap<>();
    /**
     * Keyed by view identity. A listener that throws during dispatch is removed from the map by
     * the iterator in the dispatching loop.
     */
    protected HashMap<View, OnRayEventListener> overlayOnRayEventListenerMap = new HashMap<>();
    protected HashMap<View, OnKeyboardEventListener> overlayOnKeyboardEventListenerMap = new HashMap<>();

    /**
     * -1 means no overlay, and most public calls check it through isOverlayAvailable. Assigned by
     * genOverlay and regenOverlay, and reset to -1 on pause unless it equals the passthrough id.
     */
    protected int overlayId = -1;

    /**
     * Gaze dwell timer. Its progress goes to sendGazePercentage, and its completion synthesizes a
     * press and release on device -1, as wired in the constructor.
     */
    protected VRGaze mGaze = new VRGaze();

    /**
     * State of the last button event accepted by the int onButtonEvent, compared by
     * isButtonRepeatedly; mLastInputId at -1 turns the filter off until the first event is
     * accepted.
     */
    private long mLastButtonEventTime = System.nanoTime();
    private int mLastInputId = -1;
    private int mLastEventType = -1;
    private int mLastDeviceIndex = -1;
    /**
     * Device whose ray last entered the overlay, or -2 after it exits or the overlay hides. The
     * show methods replay the last ray for this device, and -2 matches no entry, so the replay
     * then does nothing.
     */
    protected int mFocusDeviceIndex = -2;//Fake device id as default value

    /**
     * 100,000,000 ns, that is 100 ms: a repeat of the same type, input id and device within this
     * window is dropped.
     */
    private final int mFilterSameEventInNs = 1000000 * 100;

    /**
     * isPassthroughShown queries this id, and onVROverlayPause keeps overlayId when it equals this
     * value.
     */
    private final int mPassthroguhOverlayId = 1000;

    /**
     * Client versions below this value get an extra overall size scaling on large displays in the
     * view-based show methods and in addOverlay.
     */
    private final int mScaleUpForOlderVersion = 2001000;
    /**
     * Last ratio passed to setOverlaySize; the older-client scaling multiplies it in so the
     * caller's size is kept.
     */
    private float mScale = 1.0f;
    /**
     * Captured once in the constructor from the default display and used only for the older-client
     * area test.
     */
    private float mDisplayWidth = 0;
    private float mDisplayHeight = 0;
    protected VROverlayParams params = null;
    protected IVROverlayServiceManager mServiceManager = null;
    private OnOutOfBoundButtonEventListener mOnOutOfBoundButtonEventListener;
    private OnOutOfBoundListener mOnOutOfBoundListener;

    protected VROverlayService mService;

    /**
     * Surfaces the service provides for this overlay, fetched lazily by getClientSurface; null
     * means the bitmap path is used. releaseView releases them and clears the array.
     */
    Surface[] mOverlaySurface;

    /**
     * Instantiates a new VR overlay.
     */
    protected VROverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        // Validates and stores the collaborators, registers the event callback, reads the display
        // size, wires the gaze timer, and then picks the default trigger flags from the client
        // version.
        Log.d(TAG, "VROverlay()");
        // All three arguments are required. Each null check throws before registerEventCallback
        // runs, so no callback is registered for an object that fails to build.
        if (serviceManager == null) {
            Log.d(TAG, "VROverlay() IVROverlayServiceManager is null");
            throw (new NullPointerException("IVROverlayServiceManager is null"));
        }
        if (service == null) {
            Log.d(TAG, "VROverlay() VROverlayService is null");
            throw (new NullPointerException("VROverlayService is null"));
        }
        if (params == null) {
            Log.d(TAG, "VROverlay() VROverlayParams is null");
            throw (new NullPointerException("VROverlayParams is null"));
        }
        this.mServiceManager = serviceManager;
        this.mService = service;
        this.params = params;
        // Registration needs mServiceManager and mService assigned above; a RemoteException there
        // is only logged and construction continues.
        registerEventCallback();

        DisplayMetrics newDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)mService.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(newDisplayMetrics);

        mDisplayWidth = newDisplayMetrics.widthPixels;
        mDisplayHeight = newDisplayMetrics.heightPixels;

        // Every gaze progress tick is forwarded to the service as a percentage parameter for this
        // overlay.
        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percentage) {
                sendGazePercentage(percentage);
            }
        });

        // When the gaze dwell completes, a full press and release on device -1 is synthesized
        // synchronously on the UI thread for the first id in the active trigger flags. This is
        // skipped when the flags yield no ids or the gaze trigger type is BUTTON. The int
        // onButtonEvent then treats it like a click at the gaze position.
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        List<Integer> triggerIdBtnList = VRTypes.getInputIdsFromFlags(
                                mUserSetTriggerIdFlags != 0 ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags);
                        if (triggerIdBtnList.size() > 0 && mService.mGazeTriggerType != VROverlay.TRIGGER_TYPE_BUTTON) {
                            onButtonEvent(VRTypes.WVR_EventType_ButtonPressed,
                                    triggerIdBtnList.get(0), -1);
                            onButtonEvent(VRTypes.WVR_EventType_ButtonUnpressed,
                                    triggerIdBtnList.get(0), -1);
                        }
                    }
                });
            }
        });

        // A version of 0 means unknown and leaves the flags at their initial DefaultFlag; a
        // version at or below 2001008 switches to OldDefaultFlag.
        int clientVersion = mService.getClientVersion2();
        if (clientVersion == 0) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName + " client version is invalid");
            return;
        }
        if (clientVersion <= 2001008) {
            Log.d(TAG, "onVROverlayResume() Client <= 2.1.8, use older triggering flags");
            mDefaultTriggerIdFlags = VRTypes.OldDefaultFlag;
        }
    }

    /**
     * Re-derives the default trigger flags on resume. Unlike the constructor, a newer client is
     * reset to DefaultFlag, which drops any bits added by onDefaultTriggerIdChanged; a version of
     * 0 leaves the flags untouched.
     */
    protected void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);

        int clientVersion = mService.getClientVersion2();
        if (clientVersion == 0) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName + " client version is invalid");
            return;
        }

        // Clients older than 2.1.0 keep the older triggering flags.
        if (clientVersion < 2001000) {
            Log.d(TAG, "onVROverlayResume() Client <= 2.1.8, use older triggering flags");
            mDefaultTriggerIdFlags = VRTypes.OldDefaultFlag;
        } else {
            mDefaultTriggerIdFlags = VRTypes.DefaultFlag;
        }
    }

    /**
     * Releases the view through the asynchronous UI path and forgets the overlay id, so
     * availability checks fail until a new id is generated. The passthrough id survives a pause.
     */
    protected void onVROverlayPause() {
        releaseView(false);

        if (overlayId != mPassthroguhOverlayId) {
            Log.d(TAG, "onVROverlayPause set overlayId = -1");
            overlayId = -1;
        }
    }

    /**
     * Only detaches the pre-draw listener from the root's view tree; the root stays attached to
     * the window manager and keeps its children.
     */
    protected void onVROverlayDestroy() {
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Release VROverlay resources.
     */
    protected void onDestroy() {
        // Unregistering is keyed by the same service name used at registration; the ray listeners
        // are cleared afterwards.
        unregisterEventCallback();

        overlayOnRayEventListenerMap.clear();
    }

    /**
     * Returns OverlayUnavailable when there is no service; otherwise returns the service's reply,
     * which the pre-draw listener checks for null and for errors.
     */
    protected VROverlayError sendOverlayView(final View view) {

        VROverlayService service = mService;
        if (service == null) {
            return VROverlayError.OverlayUnavailable;
        }
        return service.sendViewBitmap(view, getOverlayId());
    }

    /**
     * Pushes new overlay dimensions to the service after the root's measured size changes. Without
     * mNewScale, an unset ratio is pixels over 1440, so a width of 720 gives 0.5. Explicit ratios
     * from setOverlayWidth and setOverlayHeight take precedence in both modes. The surface size
     * always uses the root's measured pixels.
     */
    protected void _onLayoutChange(int width, int height) {
        if (mServiceManager != null  && mOverlayViewRoot != null) {
            Log.d(TAG, "_onLayoutChange() width = " + width + " height = " + height + " mNewScale = " + mNewScale + " mAutoScale = " + mAutoScale + " Scale ratio = " + mPose[6]);

            float ratioX = (mWidthRatio > 0) ? mWidthRatio : (width / 1440.0f);
            float ratioY = (mHeightRatio > 0) ? mHeightRatio : (height / 1440.0f);

            // In the newer mode an unset ratio is 0.001 times the measured size, times mPose[6]
            // when auto-scale is on, taken as an absolute value. Example: 800 pixels wide with
            // mPose[6] at -0.5 gives |0.001*800*-0.5| = 0.4.
            if (mNewScale) {
                ratioX = (mWidthRatio < 0) ?
                        Math.abs(0.001f * mOverlayViewRoot.getMeasuredWidth() * (mAutoScale ? ((float)mPose[6]) : 1.0f))
                        : mWidthRatio;
                ratioY = (mHeightRatio < 0) ?
                        Math.abs(0.001f * mOverlayViewRoot.getMeasuredHeight() * (mAutoScale ? ((float)mPose[6]) : 1.0f))
                        : mHeightRatio;

                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") ratioX = " + ratioX + " ratioY = " + ratioY +
                        " mOverlayViewRoot.getMeasuredWidth() = " + mOverlayViewRoot.getMeasuredWidth() +
                        " mOverlayViewRoot.getMeasuredHeight() = " + mOverlayViewRoot.getMeasuredHeight() +
                        " scale ratio = " + mPose[6]);
            }

            // Remote failures are logged, and the layout change is not retried.
            try {
                if (mServiceManager != null) {
                    mServiceManager.setOverlayWidth(overlayId, ratioX);
                    mServiceManager.setOverlayHeight(overlayId, ratioY);
                    mServiceManager.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                } else {
                    Log.w(TAG,"_onLayoutChange() IVROverlayActivityCallback is null !?");
                }
            } catch (Exception e) {
                Log.e(TAG, "_onLayoutChange(id=" + getOverlayId() + ") e = " + e);
            }
        } else {
            Log.w(TAG, "_onLayoutChange() mServiceManager is null !?" );
        }
    }

    // Adds the input id to the default trigger flags.
    protected void onDefaultTriggerIdChanged(final VRInputId inputId) {
        Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + inputId);
        // Bits accumulate with each call. They have no effect while mUserSetTriggerIdFlags is
        // non-zero, because that set takes precedence everywhere the flags are read.
        mDefaultTriggerIdFlags |= VRInputId.getInputIdFlag(inputId);
    }

    /**
     * The deprecated listener is called only when the int event type and input id map to known
     * enum values, while the newer listener gets the raw ints. Both can be set, and both are then
     * called.
     */
    @Deprecated
    public void setOnOutOfBoundButtonEventListener(final OnOutOfBoundButtonEventListener onOutOfBoundButtonEventListener) {
        this.mOnOutOfBoundButtonEventListener = onOutOfBoundButtonEventListener;
    }

    public void setOnOutOfBoundListener(final OnOutOfBoundListener onOutOfBoundListener) {
        this.mOnOutOfBoundListener = onOutOfBoundListener;
    }

    /**
     * Sends the percentage for this overlay as an ACTION_SET_GAZE_PERCENTAGE parameter bundle.
     * While the gaze timer is not running, the service receives 0 instead. RemoteException is
     * swallowed.
     */
    private void sendGazePercentage(int percentage) {
        try {
            IVROverlayActivityCallback activityCallback = mServiceManager.getActivityCallback();
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_GAZE_PERCENTAGE);

                if (mGaze.isTimerStart()) {
                    bundle.putInt("data", percentage);
                    mServiceManager.setParameter(bundle);
                    if (activityCallback != null) activityCallback.setGazePercentage(percentage);
                } else {
                    if (percentage != 0) {
                        Log.d(TAG, "But VRGaze(mGaze) is stopped. So send zero CP:" + percentage);
                    }
                    bundle.putInt("data", 0);
                    mServiceManager.setParameter(bundle);
                    if (activityCallback != null) activityCallback.setGazePercentage(percentage);
                }
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Resets every device entry to off-overlay, not pressed and ready for a fresh hover enter. The
     * entries and their pointer ids are kept, so device lookup still works after a hide.
     */
    protected void clearMultiTouchEvent() {
        for (final MultiTouchEvent e : mMultiTouchEvents) {
            e.mPointerCoord.x = -1;
            e.mPointerCoord.y = -1;
            e.mButtonPressed = false;
            e.mHoverFirstEnter = true;
            e.mIsOutOfBoundary = false;
        }
    }

    /**
     * Per-device touch state: the pointer data handed to MotionEvent.obtain, the action to
     * dispatch next, whether that device's trigger button is down, whether its ray is off the
     * overlay, and whether the next in-bounds ray should send HOVER_ENTER.
     */
    class MultiTouchEvent {
        @Override
        public String toString() {
            return "mDeviceIndex = " + mDeviceIndex +
                    " mAction = " + mAction +
                    " mHoverFirstEnter = " + mHoverFirstEnter +
                    " mButtonPressed = " + mButtonPressed +
                    " mIsOutOfBoundary = " + mIsOutOfBoundary +
                    " mPointerProperty.id = " + mPointerProperty.id +
                    " mPointerCoord.x = " + mPointerCoord.x +
                    " mPointerCoord.y = " + mPointerCoord.y;
        }

        MotionEvent.PointerProperties mPointerProperty = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords mPointerCoord = new MotionEvent.PointerCoords();
        private int mDeviceIndex;
        int mAction;
        boolean mHoverFirstEnter;
        boolean mButtonPressed;
        boolean mIsOutOfBoundary;

        MultiTouchEvent(float x, float y, int id) {
            mDeviceIndex = id;
            mAction = MotionEvent.ACTION_DOWN;
            mHoverFirstEnter = true;
            mButtonPressed = false;
            mIsOutOfBoundary = false;

            // The pointer id starts invalid. dispatchMultiTouchEvent assigns 0 or a value from
            // getMultiTouchValidId on first dispatch, and a button release sets it back to
            // invalid.
            mPointerProperty.id = MotionEvent.INVALID_POINTER_ID;
            mPointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;

            mPointerCoord.x = x;
            mPointerCoord.y = y;
            mPointerCoord.pressure = 1f;
            mPointerCoord.size = 1f;
        }

        public int getDeviceIndex() {
            return mDeviceIndex;
        }
    }

    /**
     * Linear search by device index; returns null for a device that has not sent a ray event yet.
     */
    private MultiTouchEvent getMultiTouchEvent(int deviceIndex) {
        for (final MultiTouchEvent e : mMultiTouchEvents) {
            if (e.getDeviceIndex() == deviceIndex) return e;
        }
        return null;
    }

    /**
     * Counts devices whose button is down; this count becomes the pointer count of the dispatched
     * MotionEvent.
     */
    private int getMultiTouchCount() {
        int count = 0;
        for (final MultiTouchEvent e : mMultiTouchEvents) {
            if (e.mButtonPressed) count++;
        }
        return count;
    }

    /**
     * The result is 1 when no entry holds a non-zero valid pointer id, and 0 otherwise.
     */
    private int getMultiTouchValidId() {
        int id = 0;
        for (final MultiTouchEvent e : mMultiTouchEvents) {
            // The last entry holding a valid id decides the result. Example: device A pressed
            // alone got id 0, so when device B presses, the loop sees only 0 and B receives 1.
            if (e.mPointerProperty.id != MotionEvent.INVALID_POINTER_ID) id = e.mPointerProperty.id;
        }
        return (id == 0) ? 1 : 0;
    }

    /**
     * Builds one MotionEvent that carries every pressed device as a pointer and dispatches it to
     * view. Returns false when no device is pressed or MotionEvent.obtain returns null; otherwise
     * returns the view's own dispatch result. Down time and event time are both the current
     * uptime.
     */
    private boolean dispatchMultiTouchEvent(MultiTouchEvent motionEvent, View view) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();

        int count = getMultiTouchCount();
        if (count == 0) {
            Log.w(TAG, "dispatchMultiTouchEvent() no button pressed!");
            return false;
        }

        int action = motionEvent.mAction;
        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[count];

        if (motionEvent.mAction == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchMultiTouchEvent() : (action down) MTE(" + motionEvent.getDeviceIndex() + ")(" + count + ")("
                    + motionEvent.mPointerCoord.x + "," + motionEvent.mPointerCoord.y + ")"
                    + "[" + motionEvent.mButtonPressed + "]");
        } else if (motionEvent.mAction == MotionEvent.ACTION_UP) {
            Log.d(TAG, "dispatchMultiTouchEvent() : (action up) MTE(" + motionEvent.getDeviceIndex() + ")(" + count + ")("
                    + motionEvent.mPointerCoord.x + "," + motionEvent.mPointerCoord.y + ")"
                    + "[" + motionEvent.mButtonPressed + "]");
        }

        // With several pressed devices, the pointer id doubles as the array index, so ids must
        // stay within 0 to count-1. For two devices, ids 0 and 1 fill both slots.
        if (count > 1) {
            for (MultiTouchEvent e : mMultiTouchEvents) {
                if (!e.mButtonPressed) continue;
                if (e.mPointerProperty.id == MotionEvent.INVALID_POINTER_ID) {
                    e.mPointerProperty.id = getMultiTouchValidId();
                }
                e.mPointerCoord.size = 1.0f;
                e.mPointerCoord.pressure = 1.0f;
                pointerProperties[e.mPointerProperty.id] = e.mPointerProperty;
                pointerCoords[e.mPointerProperty.id] = e.mPointerCoord;
            }
        } else {
            // With a single pressed device, the pointer of motionEvent itself goes at index 0, and
            // an invalid id becomes 0.
            if (motionEvent.mPointerProperty.id == MotionEvent.INVALID_POINTER_ID) motionEvent.mPointerProperty.id = 0;
            motionEvent.mPointerCoord.size = 1.0f;
            motionEvent.mPointerCoord.pressure = 1.0f;
            pointerProperties[0] = motionEvent.mPointerProperty;
            pointerCoords[0] = motionEvent.mPointerCoord;
        }

        // A multi-pointer down is reported as ACTION_POINTER_DOWN for pointer index 1, and an up
        // as a pointer-up at the releasing device's id. Example: releasing B with id 1 gives (1 <<
        // ACTION_POINTER_INDEX_SHIFT) | ACTION_POINTER_1_UP.
        if (count > 1) {
            if (action == MotionEvent.ACTION_DOWN) {
                action = (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_DOWN;
            } else if (action == MotionEvent.ACTION_UP) {
                action = (motionEvent.mPointerProperty.id << MotionEvent.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_POINTER_1_UP;
            }
        }

        // Meta state, button state and edge flags are 0, precision is 1 on both axes, and the
        // source is touchscreen.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, count,
                pointerProperties, pointerCoords, 0,0, 1f,1f,0,0, InputDevice.SOURCE_TOUCHSCREEN, 0);

        if (event == null) {
            Log.w(TAG, "dispatchMultiTouchEvent() invalid motionEvent, touchCount = " + count);
            Log.w(TAG, "dispatchMultiTouchEvent() invalid motionEvent, pointerProperties.length = " + count);
            Log.w(TAG, "dispatchMultiTouchEvent() invalid motionEvent, pointerCoords.length = " + count);
            return false;
        }

        boolean ret = view.dispatchTouchEvent(event);

        if (action != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchMultiTouchEvent() motionEvent = " + event);
        }

        return ret;
    }

    /**
     * Builds a single-pointer touchscreen event at the given pixel position, stamped with the
     * current uptime, and hands it to view.dispatchTouchEvent.
     */
    private boolean dispatchTouchEvent(int action, float viewX, float viewY, View view) {
        if (action != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchTouchEvent() action = " + getActionName(action) + " x = " + viewX + " y = " + viewY + " vg = " + view);
        }

        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(), action, viewX, viewY, 0);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        return view.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hover actions go through dispatchGenericMotionEvent, which lets views receive hover enter,
     * move and exit and update their hovered state; getHoverView later reads that state. Any
     * exception is logged and reported as false.
     */
    private boolean dispatchGenericMotionEvent(int action, float viewX, float viewY, View view) {
        boolean ret = false;
        try {
            if (action != MotionEvent.ACTION_HOVER_MOVE) {
                Log.d(TAG, "dispatchGenericMotionEvent() action = " + getActionName(action) + " x = " + viewX + " y = " + viewY + " vg = " + view);
            }

            MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, viewX, viewY, 0);
            motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);

            ret = view.dispatchGenericMotionEvent(motionEvent);
        } catch (java.lang.Exception e) {
            Log.e(TAG, "dispatchGenericMotionEvent() e = " + e +
                    " action = " + getActionName(action) + " x = " + viewX + " y = " + viewY + " vg = " + view);
            ret = false;
        }

        return ret;
    }

    /**
     * A repeat is reported only when type, input id and device index all equal the previous
     * accepted event and less than mFilterSameEventInNs has passed. Nothing is filtered before the
     * first accepted event (mLastInputId is -1) or for input id -1.
     */
    private boolean isButtonRepeatedly(int type, int id, int deviceIndex) {
        if (mLastInputId != -1 && id != -1) {
            long current = System.nanoTime();
            float timeInMs = ((float) ((current - mLastButtonEventTime))/1000000.0f);
            // Example: the same ButtonPressed on the same input and device 40 ms after the last
            // accepted one is filtered, while the same event 150 ms later passes.
            if (type == mLastEventType && id == mLastInputId && mLastDeviceIndex == deviceIndex && ((current - mLastButtonEventTime) < mFilterSameEventInNs)) {
                Log.d(TAG, "isButtonRepeatedly() same input id = " + id + " in " + timeInMs + "ms");
                return true;
            }
        }
        return false;
    }

    /**
     * Enum variant that works only on the single mHitView. If the input id is in the active
     * trigger flags, a release performs a click on that view. The ray listener registered for the
     * same view then gets onRayClick for any event type. Nothing happens when no view is hit.
     */
    protected void onButtonEvent(final VREventType type, final VRInputId id) {
        View view = mHitView;
        int triggerIdFlags = (mUserSetTriggerIdFlags != 0) ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags;

        if (view != null) {
            try {
                if (VRInputId.containInputIdFlag(triggerIdFlags, id)) {
                    switch (type) {
                        case ButtonUnpressed:
                            view.performClick();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }

            // An explicit iterator is used so that a listener that throws can be removed while the
            // map is being walked.
            Set<Map.Entry<View, OnRayEventListener>> set = overlayOnRayEventListenerMap.entrySet();
            Iterator<Map.Entry<View, OnRayEventListener>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<View, OnRayEventListener> e = it.next();
                if (e.getKey() == view) {
                    OnRayEventListener listener = e.getValue();
                    if (listener != null) {
                        try {
                            listener.onRayClick(e.getKey(), type, id);
                        } catch (java.lang.Exception ex) {
                            it.remove();
                            Log.d(TAG, "onButtonEvent() e = " + ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Main button path. It first gates on a set view, a shown overlay, the interaction mode and
     * the repeat filter. A trigger press then becomes a touch down at the device's ray position,
     * and a release becomes a touch up followed by a replayed ray event so hover resumes. Finally,
     * the listener for the device's hit view gets onRayClick when type and id map to enum values.
     */
    protected void onButtonEvent(final int type, final int id, int deviceIndex) {
        Log.d(TAG, "onButtonEvent mServiceName = " + mService.mServiceName + " mOverlayView = " + mOverlayView + " type = " + type + " inputId = " + id + " deviceIndex = " + deviceIndex + " mInteractionMode = " + mService.mInteractionMode + " mGazeTriggerType = " + mService.mGazeTriggerType);

        if (mOverlayView == null) {
            Log.e(TAG, "onButtonEvent() the view is invalid");
            return;
        }

        if (!mShown) {
            Log.d(TAG, "onButtonEvent() mService.mServiceName = " + mService.mServiceName + " hided");
            return;
        }

        // In gaze mode only the gaze pointer counts. With a TIMEOUT trigger, events from real
        // devices are dropped; with other trigger types they are redirected to device -1, so a
        // controller button acts at the gaze position.
        if (mService.mInteractionMode == MODE_TYPE_GAZE) {
            if (mService.mGazeTriggerType == TRIGGER_TYPE_TIMEOUT) {
                if (deviceIndex != -1) return;
            } else {
                if (deviceIndex != -1) deviceIndex = -1;
            }
        }

        // A device that has never sent a ray event has no entry, so its buttons are ignored until
        // it does.
        final MultiTouchEvent multiTouchEvent = getMultiTouchEvent(deviceIndex);
        if (multiTouchEvent == null) {
            Log.w(TAG, "onButtonEvent() event is null! deviceIndex = " + deviceIndex + " mMultiTouchEvents.size() = " + mMultiTouchEvents.size());
            for (final MultiTouchEvent e : mMultiTouchEvents) {
                Log.w(TAG, "onButtonEvent() event is null! e = " + e);
            }
            return;
        }

        // An off-overlay ray stores -1 coordinates. The out-of-bound listeners are notified, but
        // processing continues, so a release can still end a touch that began inside.
        if (multiTouchEvent.mPointerCoord.x == -1 || multiTouchEvent.mPointerCoord.y == -1) {
            Log.d(TAG, "onButtonEvent() invalid x,y");

            if (mOnOutOfBoundButtonEventListener != null) {
                int legacyEventType = VREventType.getNewEventType(type);
                if (VREventType.contains(legacyEventType) && VRInputId.contains(id)) {
                    final VREventType eventType = VREventType.intToEnum(legacyEventType);
                    final VRInputId inputId = VRInputId.intToEnum(id);
                    mOnOutOfBoundButtonEventListener.onOutOfBoundButtonEvent(eventType, inputId, deviceIndex);
                }
            }
            if (mOnOutOfBoundListener != null) {
                mOnOutOfBoundListener.onOutOfBoundListener(type, id, deviceIndex);
            }
        }

        // The filter runs after the out-of-bound callbacks, so those callbacks fire even for
        // events that are then filtered as repeats.
        if (isButtonRepeatedly(type, id, deviceIndex)) {
            Log.d(TAG, "onButtonEvent() filter event inputId = " + id + ", due to repeat in 50ms.");
            return;
        }

        // Only events that pass the filter become the new baseline for comparison.
        mLastButtonEventTime = System.nanoTime();
        mLastInputId = id;
        mLastEventType = type;
        mLastDeviceIndex = deviceIndex;

        int triggerIdFlags = (mUserSetTriggerIdFlags != 0) ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags;
        Log.d(TAG, "onButtonEvent() mServiceName = " + mService.mServiceName +
                " eventType = " + type + " inputId = " + id + " triggerIdFlags = " + Integer.toString(triggerIdFlags, 2) +
                " mViewX = " + multiTouchEvent.mPointerCoord.x + " mViewY = " + multiTouchEvent.mPointerCoord.y
        );

        // The overlay view must be a ViewGroup here and in onRayEvent; this cast sits outside the
        // try block.
        final ViewGroup view = (ViewGroup) mOverlayView;

        try {
            // Inputs outside the active trigger flags skip touch dispatch but still reach the ray
            // listeners below.
            if (VRTypes.containInputIdFlag(triggerIdFlags, id)) {
                switch (type) {
                    case VRTypes.WVR_EventType_ButtonPressed:
                        // The pressed flag has to be set before dispatching, because
                        // dispatchMultiTouchEvent counts pressed devices and sends nothing when
                        // the count is zero.
                        multiTouchEvent.mButtonPressed = true;
                        multiTouchEvent.mAction = MotionEvent.ACTION_DOWN;
                        dispatchMultiTouchEvent(multiTouchEvent, view);
                        break;
                    case VRTypes.WVR_EventType_ButtonUnpressed:
                        // The up is dispatched while mButtonPressed is still true, so this pointer
                        // is included; only afterwards are the pointer id and pressed flag
                        // cleared.
                        multiTouchEvent.mAction = MotionEvent.ACTION_UP;
                        dispatchMultiTouchEvent(multiTouchEvent, view);

                        multiTouchEvent.mPointerProperty.id = MotionEvent.INVALID_POINTER_ID;
                        multiTouchEvent.mButtonPressed = false;

                        // Converting back to normalized ray space replays the position through
                        // onRayEvent, which now sees the button released and sends a hover event.
                        // Example: pixel (200, 300) in an 800 by 400 view gives (0.25, 0.25).
                        // Negative coordinates replay as (-1, -1), which produces an exit.
                        if (multiTouchEvent.mPointerCoord.x < 0 || multiTouchEvent.mPointerCoord.y < 0) {
                            Log.d(TAG, "onButtonEvent() dev(" + multiTouchEvent.getDeviceIndex() + ") unpressed at out bound");
                            onRayEvent(getOverlayId(), -1, -1, multiTouchEvent.getDeviceIndex());
                        } else {
                            float x = (multiTouchEvent.mPointerCoord.x / view.getMeasuredWidth());
                            float y = (1 - (multiTouchEvent.mPointerCoord.y / view.getMeasuredHeight()));
                            onRayEvent(getOverlayId(), x, y, multiTouchEvent.getDeviceIndex());
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent() e = " + e);
        }

        // mHitViewMap holds the latest hit view of each device that sent a ray event.
        View hitView = mHitViewMap.get(deviceIndex);

        Set<Map.Entry<View, OnRayEventListener>> set = overlayOnRayEventListenerMap.entrySet();
        Iterator<Map.Entry<View, OnRayEventListener>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<View, OnRayEventListener> e = it.next();
            if (e.getKey() == hitView) {
                OnRayEventListener listener = e.getValue();
                if (listener != null) {
                    try {
                        if (VREventType.contains(type) && VRInputId.contains(id)) {
                            listener.onRayClick(e.getKey(), VREventType.intToEnum(type), VRInputId.intToEnum(id));
                        }
                    } catch (java.lang.Exception ex) {
                        it.remove();
                        Log.d(TAG, "onButtonEvent() e = " + ex);
                    }
                }
            }
        }
    }

    /**
     * Handles one device's ray position. It stores the position, converts it to pixels, updates
     * that device's MultiTouchEvent and dispatches a hover or touch event. It then recomputes the
     * hit view, drives the gaze timer and notifies the ray listeners. An overlayId of -1 is
     * accepted as addressed to any overlay.
     */
    protected void onRayEvent(int overlayId, float rayX, float rayY, final int deviceIndex) {
        if (overlayId == -1 || getOverlayId() == overlayId) {
            View view = mOverlayView;
            if (view == null) return;
            ViewGroup vg = (ViewGroup) view;

            mRayX = rayX;
            mRayY = rayY;
            // Ray fractions have a bottom-left origin and pixels a top-left one. Example: ray
            // (0.25, 0.25) on an 800 by 400 view gives (200, 300). A -1 on either axis stays -1.
            mViewX = (rayX != -1) ? (rayX * vg.getMeasuredWidth()) : -1;
            mViewY = (rayY != -1) ? (vg.getMeasuredHeight() - (rayY * vg.getMeasuredHeight())) : -1;

            MultiTouchEvent e = getMultiTouchEvent(deviceIndex);
            if (e != null) {
                e.mPointerCoord.x = mViewX;
                e.mPointerCoord.y = mViewY;
            } else if (deviceIndex >= -1) {
               e = new MultiTouchEvent(mViewX, mViewY, deviceIndex);
               mMultiTouchEvents.add(e);
               e = getMultiTouchEvent(deviceIndex);
            }

            if (e == null) {
                Log.w(TAG, "onRayEvent() cannot find deviceIndex = " + deviceIndex);
                return;
            }

            e.mIsOutOfBoundary = false;
            // Off-overlay requires both coordinates to be -1; a single -1 still counts as inside.
            if (rayX == -1 && rayY == -1) e.mIsOutOfBoundary = true;

            vg.setEnabled(true);

            // With no button down, the first in-bounds ray sends HOVER_ENTER and takes focus,
            // leaving sends HOVER_EXIT and sets focus to -2, and later in-bounds rays send
            // HOVER_MOVE. Each further out-of-bound ray sends HOVER_EXIT again.
            if (!e.mButtonPressed) {
                if (!e.mIsOutOfBoundary && e.mHoverFirstEnter) {
                    e.mAction = MotionEvent.ACTION_HOVER_ENTER;
                    e.mHoverFirstEnter = false;
                    mFocusDeviceIndex = deviceIndex;
                } else if (e.mIsOutOfBoundary) {
                    e.mAction = MotionEvent.ACTION_HOVER_EXIT;
                    e.mHoverFirstEnter = true;
                    mFocusDeviceIndex = -2;
                } else {
                    e.mAction = MotionEvent.ACTION_HOVER_MOVE;
                }

                dispatchGenericMotionEvent(e.mAction, e.mPointerCoord.x, e.mPointerCoord.y, vg);
            } else {
                // With the button held, in-bounds rays become touch MOVE. Leaving the overlay ends
                // the touch with UP and then sends a hover exit, so the view never keeps a touch
                // from a ray that has left.
                if (!e.mIsOutOfBoundary) {
                    e.mAction = MotionEvent.ACTION_MOVE;
                } else {
                    Log.d(TAG, "(action) e(" + e.getDeviceIndex() + ") BtnPressed but out of bound. send action up.");
                    e.mAction = MotionEvent.ACTION_UP;
                }

                dispatchMultiTouchEvent(e, vg);

                if (e.mIsOutOfBoundary) {
                    Log.d(TAG, "(action) e(" + e.getDeviceIndex() + ")[P:" + e.mButtonPressed + " O:" + e.mIsOutOfBoundary + "]. Set it btn press to false and handle hover event.");
                    e.mButtonPressed = false;
                    e.mAction = MotionEvent.ACTION_HOVER_EXIT;
                    e.mHoverFirstEnter = true;
                    mFocusDeviceIndex = -2;
                    dispatchGenericMotionEvent(e.mAction, e.mPointerCoord.x, e.mPointerCoord.y, vg);
                } else {
                    Log.i(TAG, "(action) ButtonPressed and Not OutOfBoundary. Need handle dispatch generic event at btn release.");
                }
            }

            // getHoverView relies on the hover dispatch above having already updated the views'
            // hovered state.
            mPreHitView = mHitView;
            mHitView = getHoverView(vg);

            // Each device keeps its own latest hit view.
            mHitViewMap.put(deviceIndex, mHitView);

            // The gaze timer runs only for device -1 over a clickable hovered view when the
            // trigger type is not BUTTON, and moving to a different view restarts it. Any other
            // case stops a running timer when a previous hit view existed.
            if (mHitView != null && deviceIndex == -1 && mService.mGazeTriggerType != VROverlay.TRIGGER_TYPE_BUTTON) {
                if (mHitView != mPreHitView && mGaze.isTimerStart()) mGaze.stopTimer();
                if (!mGaze.isTimerStart()) mGaze.startTimer();
            } else {
                if (mPreHitView != null && mGaze.isTimerStart()) mGaze.stopTimer();
            }

            // onRayIn and onRayHover fire on every ray event while a view stays hit, not only on
            // entry. onRayOut fires once, on the event where the hit moves away from the previous
            // view.
            Set<Map.Entry<View, OnRayEventListener>> set = overlayOnRayEventListenerMap.entrySet();
            Iterator<Map.Entry<View, OnRayEventListener>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<View, OnRayEventListener> entry = it.next();
                view = entry.getKey();
                OnRayEventListener onRayEventListener = entry.getValue();
                if (onRayEventListener != null) {
                    try {
                        if (view == mHitView) {
                            onRayEventListener.onRayIn(view);
                            onRayEventListener.onRayHover(view, mViewX, mViewY);
                        } else if (view == mPreHitView) {
                            onRayEventListener.onRayOut(view);
                        }
                    } catch (java.lang.Exception ex) {
                        it.remove();
                        Log.d(TAG, "onRayEvent() e = " + ex);
                    }
                }
            }
        }
    }

    /**
     * Sets the RayEventListener.
     * It will notify to the Application.
     *
     * @param v    the Overlay View of GLView.
     * @param onRayEventListener the on ray event listener see {@link OnRayEventListener}.
     */
    void setOverlayOnRayEventListener(final View v, final OnRayEventListener onRayEventListener) {
        // Replaces any listener already registered for the same view. A null listener stays in the
        // map but is skipped during dispatch.
        overlayOnRayEventListenerMap.put(v, onRayEventListener);
    }

    protected void setParams(VROverlayParams params) {
        this.params = params;
    }

    protected VROverlayParams getParams() {
        return params;
    }

    /**
     * Set Overlay View.
     */
    protected void setOverlayView(View view) {
        mOverlayView = view;
    }

    /**
     * Get Overlay View.
     */
    protected View getOverlayView() {
        return mOverlayView;
    }

    /**
     * Get overlay id.
     *
     * @return the overlay id
     */
    protected int getOverlayId() {
        return overlayId;
    }

    /**
     * Returns true if the overlay ID is valid, running Application Thread only.
     *
     * @return true if the ID is valid, otherwise false
     */
    protected boolean isOverlayAvailable() {
        if (mServiceManager != null && overlayId != -1) return true;
        return false;
    }

    /**
     * generates the overlay id, while running Application Thread only
     *
     * @return  true if overlay is generated
     */
    protected boolean genOverlay() {
        // The id is cleared first, so an absent service manager or a RemoteException leaves the
        // overlay unavailable.
        overlayId = -1;
        if (mServiceManager == null) {
            return false;
        }

        try {
            // Some overlay types are sent to the service as another type: 7 and 9 as 2, and 10 as
            // 5. regenOverlay sends the type unchanged.
            int type = params.getVROverlayType().getType();
            if (type == 7) {
                type = 2;
            }
            if (type == 9) {
                type = 2;
            }
            if (type == 10) {
                type = 5;
            }
            // The returned id is stored as is and true is returned, so success here means only
            // that no RemoteException occurred; isOverlayAvailable reflects the actual id.
            overlayId = mServiceManager.genOverlayWithName(mService.mServiceName, type);

        } catch (RemoteException ee) {
            Log.d(TAG, "genOverlay() e = " + ee);
            return false;
        }
        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
        return true;
    }

    /**
     * Regenerated the overlay id, while running Application Thread only.
     *
     * @param id the previous overlay id
     * @return the boolean, true: success, false: failure
     */
    protected boolean regenOverlay(final int id) {
        // Like genOverlay, the id is cleared before the request, so a failed regeneration leaves
        // the overlay unavailable.
        overlayId = -1;
        if (mServiceManager == null) {
            return false;
        }

        try {
            overlayId = mServiceManager.regenOverlay(id, params.getVROverlayType().getType());
        } catch (RemoteException e) {
            Log.d(TAG, "regenOverlay() e = " + e);
            return false;
        }
        Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
        return true;
    }

    /**
     * regist Activity IVROverlayEventCallback
     *
     */
    private boolean registerEventCallback() {
        try {
            // The callback is registered under the service name; onDestroy unregisters it under
            // the same name.
            mServiceManager.registerEventCallback(mService.mServiceName, mService.mOverlayEventCallback);
            return true;
        } catch (RemoteException e) {
            Log.d(TAG, "registerEventCallback e = " + e);
        }
        return false;
    }

    /**
     * unregist Activity IVROverlayEventCallback
     *
     */
    private boolean unregisterEventCallback() {
        try {
            mServiceManager.unRegisterEventCallback(mService.mServiceName);
            return true;
        } catch (RemoteException e) {
            Log.d(TAG, "unregisterEventCallback e = " + e);
        }
        return false;
    }

    /**
     * delete the overlay
     *
     */
    protected VROverlayError delOverlay() {
        // Deletes the remote overlay without clearing overlayId, so isOverlayAvailable keeps
        // returning true afterwards.
        VROverlayError res = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return res;
        }

        try {
            res = mServiceManager.delOverlay(overlayId);
        } catch (RemoteException ee) {
            Log.d(TAG, "delOverlay() e = " + ee);
        }
        return res;
    }

    /**
     * Sets the KeyboardEventListener.
     * It will notify to the Application, please see {@link OnKeyboardEventListener}
     *
     * @param v    the Overlay View of GLView.
     * @param onKeyboardEventListener the on keyboard event listener see {@link OnKeyboardEventListener}.
     */
    public void setOverlayOnKeyboardEventListener(final View v, final OnKeyboardEventListener onKeyboardEventListener) {
        overlayOnKeyboardEventListenerMap.put(v, onKeyboardEventListener);
    }

    /**
     * Sets the blend overlay color.
     *
     * @param r the r
     * @param g the g
     * @param b the b
     */
    public VROverlayError setBlendOverlayColor(float r, float g, float b) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return res;
        }

        // Each component must lie in 0 to 1 inclusive; an out-of-range value returns RequestFailed
        // without contacting the service.
        if (r < 0.0 || r > 1.0 || g < 0.0 || g > 1.0 || b < 0.0 || b > 1.0) return VROverlayError.RequestFailed;

        try {
            res = mServiceManager.setBlendOverlayColor(overlayId, r, g, b);
        } catch (RemoteException e) {
            Log.d(TAG, "setBlendOverlayColor() e = " + e);
        }

        return res;
    }

    /**
     * Gets the blend overlay color.
     *
     * @return null if failure, else blend color info see {@link VROverlayBlendColor}.
     */
    public VROverlayBlendColor getBlendOverlayColor() {
        VROverlayBlendColor res = new VROverlayBlendColor();

        // Returns null rather than an object with the error set, both when unavailable and when
        // the service reports -1 for any component. A RemoteException also returns null.
        if (!isOverlayAvailable()) {
            res.setError();
            return null;
        }

        try {
            float[] blendOverlayColor = mServiceManager.getBlendOverlayColor(overlayId);
            if (blendOverlayColor == null ||
                    blendOverlayColor[0] == -1 ||
                    blendOverlayColor[1] == -1 ||
                    blendOverlayColor[2] == -1) {
                res.setError();
                return null;
            }
            res.setRed(blendOverlayColor[0]);
            res.setGreen(blendOverlayColor[1]);
            res.setBlue(blendOverlayColor[2]);
        } catch (RemoteException e) {
            Log.d(TAG, "getBlendOverlayColor() e = " + e);
            return null;
        }

        return res;
    }

    /**
     * Sets the blend overlay alpha.
     *
     * @param alpha the alpha
     */
    public VROverlayError setBlendOverlayAlpha(float alpha) {
        VROverlayError res = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return res;
        }
        // Alpha outside 0 to 1 returns RequestFailed without contacting the service; a
        // RemoteException leaves OverlayUnavailable as the result.
        if (alpha < 0.0f || alpha > 1.0f) return VROverlayError.RequestFailed;

        try {
            res = mServiceManager.setBlendOverlayAlpha(overlayId, alpha);
        } catch (RemoteException e) {
            Log.d(TAG, "setBlendOverlayAlpha() e = " + e);
        }
        return res;
    }

    /**
     * Gets the blend overlay alpha.
     *
     * @return alpha  alpha value
     */
    public float getBlendOverlayAlpha() {
        // -1 means unavailable, and a RemoteException also leaves -1 as the result.
        float res = -1.0f;

        if (!isOverlayAvailable()) {
            return res;
        }
        try {
            res = mServiceManager.getBlendOverlayAlpha(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "getBlendOverlayAlpha() e = " + e);
        }
        return res;
    }

    /**
     * Sets the overlay pose.
     *
     * @param pose the pose, 7 values, or 14 values when the extended overlay flag is set
     */
    synchronized public VROverlayError setOverlayPose(double[] pose) {
        VROverlayError res = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return res;
        }

        // Bit 0x100 of the overlay flags selects the 14-value layout; otherwise exactly 7 values
        // are required. setOverlayFlags updates these flags.
        int flags = params.getVROverlayFlags().getFlags();
        boolean isExtend = ((flags & 0x100) != 0);
        //Check parameter pose length and type
        if(isExtend){
            if(pose.length!=14){
                return VROverlayError.InvalidParameter;
            }
        }else{
            if(pose.length!=7){
                return VROverlayError.InvalidParameter;
            }
        }
        // Only some indices are range-checked to -1 to 1, because the jump at i == 3 skips indices
        // 4 to 6. For 7 values this checks 0 to 3; for 14 it checks 0 to 3 and 7 to 10. Example:
        // {1,0,0,0,0,0,1.5} passes, and {1.2,0,0,0,0,0,1} fails.
        int checkLength = isExtend?11:4;
        for(int i=0; i<checkLength; i++){
            double value = pose[i];
            if(value<-1 || value>1){
                return VROverlayError.InvalidParameter;
            }
            if(i==3){
                i+=3;
            }
        }

        try {
            // The local copy has 0.5 subtracted from element 6, and from element 13 when extended,
            // which feeds auto-scaling; the service receives the unmodified array. mPose is
            // updated even when the remote call then fails. Example: pose[6] of 1.5 stores 1.0, so
            // an 800-pixel-wide view auto-scales to 0.8.
            mPose = Arrays.copyOf(pose, pose.length);
            mPose[6] = pose[6] - 0.5;
            if(isExtend){
                mPose[13] = pose[13] - 0.5;
            }
            res = mServiceManager.setOverlayPose(overlayId, pose);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayPose() e = " + e);
        }

        return res;
    }

    /**
     * Sets the overlay position(absolute).
     *
     * @param matrix the matrix
     */
    public VROverlayError setOverlayAbsolutePosition(double[] matrix) {
        // The matrix is forwarded without any length or value check.
        VROverlayError res = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return res;
        }

        try {
            res = mServiceManager.setOverlayAbsolutePosition(overlayId,matrix);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }
        return res;
    }

    public VROverlayError setOverlayFixedPosition(double[] matrix) {
        // Same pass-through as the absolute variant; the matrix is not validated here.
        VROverlayError res = VROverlayError.OverlayUnavailable;

        if (!isOverlayAvailable()) {
            return res;
        }

        try {
            res = mServiceManager.setOverlayFixedPosition(overlayId,matrix);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayFixedPosition() e = " + e);
        }
        return res;
    }

    /**
     * Gets the overlay fix point position(x, y, z).
     *
     * @return the overlay position see {@link VROverlayPosition}, with the error set if the transform is not fixed position.
     */
    public VROverlayPosition getOverlayFixedPosition() {
        VROverlayPosition res = new VROverlayPosition();
        if (!isOverlayAvailable()) {
            res.setError();
            return res;
        }
        try {
            // The position is read only when the service reports transform type 2, the value
            // getOverlayTransformType maps to Fixed; a null array also marks the result as an
            // error.
            if (mServiceManager.getOverlayTransformType(overlayId) != 2) {
                res.setError();
                return res;
            }
            float []position = mServiceManager.getOverlayFixedPosition(overlayId);
            if (position == null) {
                res.setError();
            }
            else {
                res.X = position[0];
                res.Y = position[1];
                res.Z = position[2];
            }
        } catch(RemoteException e) {
            Log.d(TAG, "getOverlayFixedPosition() e = " + e);
            res.setError();
        }
        return res;
    }

    /**
     * Gets the overlay transform type.
     *
     * @return overlay transform type see {@link VROverlayTransformType}.
     */
    public VROverlayTransformType getOverlayTransformType() {
        VROverlayTransformType res = VROverlayTransformType.None;
        if (!isOverlayAvailable()) {
            return res;
        }
        try {
            int type = mServiceManager.getOverlayTransformType(overlayId);
            // Type 1 maps to Absolute and type 2 to Fixed; any other value calls setError on the
            // returned result.
            if (type == 1) {
                res = VROverlayTransformType.Absolute;
            }
            else if (type == 2) {
                res = VROverlayTransformType.Fixed;
            }
            else {
                res.setError();
            }
        } catch(RemoteException e) {
            Log.d(TAG, "getOverlayTransformType() e = " + e);
        }
        return res;
    }

    /**
     * Whether the Overlay is shown, while running Application Thread only.
     *
     * @return true, if shown, false otherwise
     */
    synchronized public boolean isOverlayShow() {
        // Asks the service on every call rather than using mShown, which tracks only this class's
        // own show and hide calls.
        boolean res = false;
        if (!isOverlayAvailable()) {
            return res;
        }
        try {
            res = mServiceManager.isOverlayShow(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "isOverlayShow() e = " + e);
        }

        return res;
    }

    /**
     * Whether the Passthrough is shown.
     *
     * @return true if shown, false otherwise
     */
    synchronized public boolean isPassthroughShown() {
        // This overlay's id must be valid even though the query is for the fixed passthrough id.
        boolean res = false;
        if (!isOverlayAvailable()) {
            return res;
        }
        try {
            res = mServiceManager.isOverlayShow(mPassthroguhOverlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "isPassthroughShown() e = " + e);
        }

        return res;
    }

    /**
     * Detaches and drops the root and overlay views on the UI thread, waiting for that work when
     * sync is true, and then releases the surfaces on the calling thread.
     */
    protected void releaseView(boolean sync) {
        Log.d(TAG, "releaseView() +++");

        VROverlayService service = mService;
        if (service == null) return;

        Runnable command = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "releaseView() mOverlayViewRoot = " + mOverlayViewRoot + " mOverlayView = " + mOverlayView);
                // The layout and pre-draw listeners are removed before the window, so no late
                // callback pushes sizes or frames for a root being torn down; the children are
                // removed last.
                if (mOverlayViewRoot != null) {
                    try {
                        mOverlayViewRoot.removeOnLayoutChangeListener(mOnLayoutChangeListener);
                        removeOverlayView(mOverlayViewRoot);
                        removeWindowManagerView();

                        Log.d(TAG, "releaseView() removing views +++");
                        mOverlayViewRoot.removeAllViews();
                    } catch (Exception e) {
                        Log.d(TAG, "releaseView() removing views e = " + e);
                    }
                }
                mOverlayViewRoot = null;

                // mOverlayView is also detached from whatever parent it has, so the same view can
                // be added again by a later show.
                if (mOverlayView != null) {
                    try {
                        if (mOverlayView.getParent() != null)
                            ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);
                    } catch (Exception e) {
                        Log.d(TAG, "releaseView() removing views e = " + e);
                    }
                }
                Log.d(TAG, "releaseView() removing ---");
                mOverlayView = null;
            }
        };

        if (sync)
            mService.runOnUiThreadSync(command);
        else
            mService.runOnUiThreadImmediateAsync(command);

        Log.d(TAG, "releaseView() removing surfaces");

        // Each surface is released and the array dropped, so the next getClientSurface requests
        // fresh surfaces from the service.
        if (mOverlaySurface != null && mOverlaySurface.length > 0) {
            for (int i = 0; i < mOverlaySurface.length; i++) {
                try {
                    if (mOverlaySurface[i] != null) {
                        Log.d(TAG, "releaseView() removing surface " + i);
                        mOverlaySurface[i].release();
                    }
                    mOverlaySurface[i] = null;
                } catch (Exception e) {
                    Log.d(TAG, "releaseView() removing surfaces e = " + e);
                }
            }

            mOverlaySurface = null;
        }

        Log.d(TAG, "releaseView() ---");
    }

    /**
     * Chooses the surface path (true) or the bitmap path (false). The array is requested only when
     * none is cached, and an empty array counts as none. Any exception or a null service manager
     * yields false.
     */
    private boolean getClientSurface() {
        boolean res = false;

        try {
            if (mServiceManager != null) {
                if (mOverlaySurface == null) {
                    mOverlaySurface = mServiceManager.getOverlaySurface(getOverlayId());
                    if (mOverlaySurface!= null && mOverlaySurface.length == 0)
                        mOverlaySurface = null;
                }
                if (mOverlaySurface != null) {
                    Log.d(TAG, "showOverlay() Using EGLImage, mOverlaySurface.length = " + mOverlaySurface.length);
                    res = true;
                } else {
                    Log.d(TAG, "showOverlay() Using Bitmap");
                    res = false;
                }
            }
        } catch (java.lang.Exception e) {
            Log.d(TAG, "showOverlay() e = " + e);
        }
        return res;
    }

    /**
     * Hide the Overlay, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     */
    synchronized public VROverlayError hideOverlay() {
        // Hides remotely, tears down the view and the service-side surface, and then resets all
        // ray and hit state so the next show starts with no device focused. The local reset
        // happens even when the remote calls fail.
        VROverlayError res = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return res;
        }

        try {
            res = mServiceManager.hideOverlay(overlayId);

            releaseView(false);

            if (mServiceManager != null)
                mServiceManager.removeOverlaySurface(overlayId);
        } catch (Exception e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        clearMultiTouchEvent();
        mViewX = -1;
        mViewY = -1;
        mRayX = -1;
        mRayY = -1;
        mPreHitView = null;
        mHitView = null;
        mHitViewMap.clear();
        mShown = false;
        mFocusDeviceIndex = -2;

        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");

        return res;
    }

    /**
     * Hide the Overlay, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     */
    synchronized public VROverlayError hideOverlayImmediate() {
        // Does the same local reset as hideOverlay but leaves the view hierarchy, window and
        // surfaces in place, so showOverlayImmediate can show again without rebuilding them.
        VROverlayError res = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlayImmediate(id=" + getOverlayId() + ") Begin");

        if (!isOverlayAvailable()) {
            return res;
        }

        try {
            res = mServiceManager.hideOverlay(overlayId);
        } catch (Exception e) {
            Log.d(TAG, "hideOverlayImmediate(id=" + getOverlayId() + ") e = " + e);
        }

        clearMultiTouchEvent();
        mViewX = -1;
        mViewY = -1;
        mRayX = -1;
        mRayY = -1;
        mPreHitView = null;
        mHitView = null;
        mHitViewMap.clear();
        mShown = false;
        mFocusDeviceIndex = -2;

        Log.d(TAG, "hideOverlayImmediate(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Show the overlay with the specified size, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     * @param w overlay width, customer can use got the value from GL view.
     * @param h overlay height, customer can use got the value from GL view.
     */
    synchronized public VROverlayError showOverlay(int w, int h) {

        // Shows the overlay at a caller-given pixel size without attaching any view; sizes are
        // pushed only on the surface path. Unlike the view variants, it neither sets mShown nor
        // replays the ray. Unset ratios are pixels over 1440, so 720 by 1440 gives 0.5 by 1.0.
        VROverlayError res = VROverlayError.None;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");

        if(!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }

        mNewScale = false;
        mAutoScale = false;

        float ratioX = (mWidthRatio > 0) ? mWidthRatio : (w / 1440.0f);
        float ratioY = (mHeightRatio > 0) ? mHeightRatio : (h / 1440.0f);

        boolean useSurface = getClientSurface();

        if (useSurface) {
            try {
                if (mServiceManager != null) {
                    mServiceManager.setOverlayWidth(overlayId, ratioX);
                    mServiceManager.setOverlayHeight(overlayId, ratioY);
                    mServiceManager.setOverlaySurfaceSize(overlayId, w, h);
                }
            } catch (Exception e) {
                Log.d(TAG, "showOverlay() e = " + e);
            }
        }

        if (!isOverlayShow()) {
            try {
                res = mServiceManager.showOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            }
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Show the overlay, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     * @param view Overlay View of GLView.
     */
    synchronized public VROverlayError showOverlay(View view) {
        // Attaches view as the overlay content, sizes the overlay from its natural measured size
        // over 1440, pushes a first frame, shows it remotely if not already visible, and restores
        // input state. Clearing mNewScale makes later layout changes use the pixels-over-1440
        // rule.
        VROverlayError res = VROverlayError.None;

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");

        if(!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        if (view == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        mOverlayView = view;
        mNewScale = false;
        mAutoScale = false;

        int clientVersion = mService.getClientVersion2();
        if (clientVersion == 0) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName + " client version is invalid");
            return VROverlayError.OverlayUnavailable;
        }

        // Older clients get the overlay size scaled when the display is larger than 1600 by 2880.
        if (clientVersion < mScaleUpForOlderVersion && mDisplayWidth * mDisplayHeight > 1600*2880) {
            // The ratio is the display area over 1600*2880, divided by 2. Example: a 3200 by 2880
            // display has twice that area, which gives 1.0, then multiplied by mScale.
            float ratio = (mDisplayWidth * mDisplayHeight / (1600 * 2880)) / 2.0f;
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") ratio = " + ratio + " mDisplayWidth = " + mDisplayWidth + " mDisplayHeight = " + mDisplayHeight);
            _setOverlaySize(ratio * mScale);
        }

        // Surfaces are fetched before the window is built, so addWindowManagerView can choose a
        // hardware or software layer.
        final boolean useSurface = getClientSurface();

        // All view work runs synchronously on the UI thread. It reuses or creates the FrameLayout
        // root, takes it off the window and clears its children, moves the view under it, attaches
        // it to the window, measures it at natural size and hooks the pre-draw listener.
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                if (mOverlayViewRoot == null) {
                    mOverlayViewRoot = new FrameLayout(mService);
                } else {
                    removeWindowManagerView();
                    mOverlayViewRoot.removeAllViews();
                }

                if (mOverlayView == null) return;

                if (mOverlayView.getParent() != null) ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);

                if (mOverlayView.getParent() != null) {
                    Log.w(TAG, "showOverlay(id=" + overlayId + ") the parent view still existing!");
                    ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);
                }

                mOverlayViewRoot.addOnLayoutChangeListener(mOnLayoutChangeListener);
                addWindowManagerView(useSurface);
                mOverlayViewRoot.addView(mOverlayView);

                mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                addOverlayView(mOverlayViewRoot);
            }
        });

        // mOverlayView can be cleared on the UI thread, as releaseView does, in which case the
        // root is left without content and the show is abandoned.
        if (mOverlayView == null) {
            Log.w(TAG, "showOverlay() Client suspending, cancel the rest of progress.");
            return VROverlayError.RequestFailed;
        }

        // These ratios use the size measured on the UI thread above; cached explicit ratios take
        // precedence.
        float ratioX = (mWidthRatio > 0) ? mWidthRatio : (mOverlayViewRoot.getMeasuredWidth() / 1440.0f);
        float ratioY = (mHeightRatio > 0) ? mHeightRatio : (mOverlayViewRoot.getMeasuredHeight() / 1440.0f);

        if (useSurface) {
            try {
                if (mServiceManager != null) {
                    mServiceManager.setOverlayWidth(overlayId, ratioX);
                    mServiceManager.setOverlayHeight(overlayId, ratioY);
                    mServiceManager.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                }
            } catch (Exception e) {
                Log.d(TAG, "showOverlay() e = " + e);
            }
        }

        // Calling the pre-draw listener directly sends the first frame before the overlay becomes
        // visible, without waiting for a draw pass.
        mOverlayPreDrawListener.onPreDraw();

        if (!isOverlayShow()) {
            try {
                res = mServiceManager.showOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            }
        }

        // Hit state is reset and the last ray replayed for the focused device, so hover and the
        // listeners reflect the view just shown.
        mShown = true;
        mHitView = null;
        mHitViewMap.clear();
        onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Show the overlay, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     * @param view Overlay View of GLView.
     * @param autoScale auto scaling the overlay view
     */
    synchronized public VROverlayError showOverlay(View view, boolean autoScale) {
        // Same flow as showOverlay(View), but unset ratios are 0.001 times the measured pixels,
        // optionally times mPose[6]. Setting mNewScale makes later layout changes keep that rule.
        // The older-client scaling here multiplies by 2, so a 3200 by 2880 display gives 4.0.
        VROverlayError res = VROverlayError.None;

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") autoScale = " + autoScale + " Begin");

        if(!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        if (view == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        mOverlayView = view;
        mNewScale = true;

        mAutoScale = autoScale;

        int clientVersion = mService.getClientVersion2();
        if (clientVersion == 0) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName + " client version is invalid");
            return VROverlayError.OverlayUnavailable;
        }

        // Older clients get the overlay size scaled when the display is larger than 1600 by 2880.
        if (clientVersion < mScaleUpForOlderVersion && mDisplayWidth * mDisplayHeight > 1600*2880) {
            float ratio = (mDisplayWidth * mDisplayHeight / (1600 * 2880)) * 2.0f;
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") ratio = " + ratio + " mDisplayWidth = " + mDisplayWidth + " mDisplayHeight = " + mDisplayHeight);
            _setOverlaySize(ratio * mScale);
        }

        final boolean useSurface = getClientSurface();

        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                if (mOverlayViewRoot == null) {
                    mOverlayViewRoot = new FrameLayout(mService);
                } else {
                    removeWindowManagerView();
                    mOverlayViewRoot.removeAllViews();
                }

                if (mOverlayView == null) return;

                if (mOverlayView.getParent() != null) ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);

                if (mOverlayView.getParent() != null) {
                    Log.w(TAG, "showOverlay(id=" + overlayId + ") the parent view still existing!");
                    ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);
                }

                mOverlayViewRoot.addOnLayoutChangeListener(mOnLayoutChangeListener);
                addWindowManagerView(useSurface);
                mOverlayViewRoot.addView(mOverlayView);
                mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                addOverlayView(mOverlayViewRoot);
            }
        });

        if (mOverlayView == null) {
            Log.w(TAG, "showOverlay() Client suspending, cancel the rest of progress.");
            return VROverlayError.RequestFailed;
        }

        // Example: a 600 by 300 measured view without auto-scale gives ratios of 0.6 by 0.3.
        float ratioX = (mWidthRatio < 0) ?
                Math.abs(0.001f * mOverlayViewRoot.getMeasuredWidth() * (autoScale ? ((float)mPose[6]) : 1.0f))
                : mWidthRatio;
        float ratioY = (mHeightRatio < 0) ?
                Math.abs(0.001f * mOverlayViewRoot.getMeasuredHeight() * (autoScale ? ((float)mPose[6]) : 1.0f))
                : mHeightRatio;

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") ratioX = " + ratioX + " ratioY = " + ratioY +
                " mOverlayViewRoot.getMeasuredWidth() = " + mOverlayViewRoot.getMeasuredWidth() +
                " mOverlayViewRoot.getMeasuredHeight() = " + mOverlayViewRoot.getMeasuredHeight() +
                " scale ratio = " + mPose[6]);

        if (useSurface) {
            try {
                if (mServiceManager != null) {
                    mServiceManager.setOverlayWidth(overlayId, ratioX);
                    mServiceManager.setOverlayHeight(overlayId, ratioY);
                    mServiceManager.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                }
            } catch (Exception e) {
                Log.d(TAG, "showOverlay() e = " + e);
            }
        }

        mOverlayPreDrawListener.onPreDraw();

        if (!isOverlayShow()) {
            try {
                res = mServiceManager.showOverlay(overlayId);
            } catch (Exception e) {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            }
        }

        mShown = true;
        mHitView = null;
        mHitViewMap.clear();
        onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Add overlay, while running Application Thread only.
     *
     * @param view Overlay View of GLView
     * @param autoScale auto scaling the overlay view
     *
     * @return VROverlayError.None upon success, otherwise an error to call this function
     */
    synchronized public VROverlayError addOverlay(View view, boolean autoScale) {
        // Prepares the view, window, sizes and first frame like showOverlay(View, boolean), but
        // never asks the service to show and leaves mShown false, so button input is ignored until
        // showOverlayImmediate runs.
        VROverlayError res = VROverlayError.None;

        Log.d(TAG, "addOverlay(id=" + getOverlayId() + ") autoScale = " + autoScale + " Begin");

        if(!isOverlayAvailable()) {
            Log.e(TAG, "addOverlay(id=" + getOverlayId() + ") res = VROverlayError.OverlayUnavailable End");
            return VROverlayError.OverlayUnavailable;
        }
        if (view == null) {
            Log.e(TAG, "addOverlay(id=" + getOverlayId() + ") res = VROverlayError.InvalidParameter End");
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "addOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        mOverlayView = view;
        mNewScale = true;

        mAutoScale = autoScale;

        int clientVersion = mService.getClientVersion2();
        if (clientVersion == 0) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName + " client version is invalid");
            return VROverlayError.OverlayUnavailable;
        }

        // Older clients get the overlay size scaled when the display is larger than 1600 by 2880.
        if (clientVersion < mScaleUpForOlderVersion && mDisplayWidth * mDisplayHeight > 1600*2880) {
            float ratio = (mDisplayWidth * mDisplayHeight / (1600 * 2880)) * 2.0f;
            Log.d(TAG, "addOverlay(id=" + getOverlayId() + ") ratio = " + ratio + " mDisplayWidth = " + mDisplayWidth + " mDisplayHeight = " + mDisplayHeight);
            _setOverlaySize(ratio * mScale);
        }

        final boolean useSurface = getClientSurface();

        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                if (mOverlayViewRoot == null) {
                    mOverlayViewRoot = new FrameLayout(mService);
                } else {
                    removeWindowManagerView();
                    mOverlayViewRoot.removeAllViews();
                }

                if (mOverlayView == null) return;

                if (mOverlayView.getParent() != null) ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);

                if (mOverlayView.getParent() != null) {
                    Log.w(TAG, "addOverlay(id=" + overlayId + ") the parent view still existing!");
                    ((ViewGroup)(mOverlayView.getParent())).removeView(mOverlayView);
                }

                mOverlayViewRoot.addOnLayoutChangeListener(mOnLayoutChangeListener);
                addWindowManagerView(useSurface);
                mOverlayViewRoot.addView(mOverlayView);
                mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                addOverlayView(mOverlayViewRoot);
            }
        });

        if (mOverlayView == null) {
            Log.w(TAG, "addOverlay() Client suspending, cancel the rest of progress. End");
            return VROverlayError.RequestFailed;
        }

        float ratioX = (mWidthRatio < 0) ?
                Math.abs(0.001f * mOverlayViewRoot.getMeasuredWidth() * (autoScale ? ((float)mPose[6]) : 1.0f))
                : mWidthRatio;
        float ratioY = (mHeightRatio < 0) ?
                Math.abs(0.001f * mOverlayViewRoot.getMeasuredHeight() * (autoScale ? ((float)mPose[6]) : 1.0f))
                : mHeightRatio;

        Log.d(TAG, "addOverlay(id=" + getOverlayId() + ") ratioX = " + ratioX + " ratioY = " + ratioY +
                " mOverlayViewRoot.getMeasuredWidth() = " + mOverlayViewRoot.getMeasuredWidth() +
                " mOverlayViewRoot.getMeasuredHeight() = " + mOverlayViewRoot.getMeasuredHeight() +
                " scale ratio = " + mPose[6]);

        if (useSurface) {
            try {
                if (mServiceManager != null) {
                    mServiceManager.setOverlayWidth(overlayId, ratioX);
                    mServiceManager.setOverlayHeight(overlayId, ratioY);
                    mServiceManager.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                }
            } catch (Exception e) {
                Log.d(TAG, "addOverlay() e = " + e);
            }
        }

        mOverlayPreDrawListener.onPreDraw();

        Log.d(TAG, "addOverlay(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Show the overlay, while running Application Thread only.
     *
     * @return VROverlayError.None upon success, otherwise an error
     */
    synchronized public VROverlayError showOverlayImmediate() {
        // Only makes the overlay visible and restores input state; the view and sizes come from an
        // earlier addOverlay or show.
        VROverlayError res = VROverlayError.None;

        Log.d(TAG, "showOverlayImmediate(id=" + getOverlayId() + ")  Begin");

        if(!isOverlayAvailable()) {
            Log.e(TAG, "showOverlayImmediate(id=" + getOverlayId() + ") res = VROverlayError.OverlayUnavailable End");
            return VROverlayError.OverlayUnavailable;
        }

        if (!isOverlayShow()) {
            try {
                res = mServiceManager.showOverlay(overlayId);
            } catch (Exception e) {
                Log.d(TAG, "showOverlayImmediate(id=" + getOverlayId() + ") e = " + e);
            }
        }

        mShown = true;
        mHitView = null;
        mHitViewMap.clear();
        onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);

        Log.d(TAG, "showOverlayImmediate(id=" + getOverlayId() + ") End");
        return res;
    }

    /**
     * Shared by setOverlaySize and the older-client scaling; it does not change mScale.
     */
    private VROverlayError _setOverlaySize(float ratio) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "_setOverlaySize ratio = " + ratio);

        if(!isOverlayAvailable()) return res;

        try {
            res = mServiceManager.setOverlaySize(overlayId, ratio);
        } catch (RemoteException e) {
            Log.d(TAG, "_setOverlaySize() e = " + e);
        }
        return res;
    }

    /**
     * Set the Overlay size.
     *
     * @param ratio the ratio value.
     * @return VROverlayError.None upon success, otherwise an error
     */
    public VROverlayError setOverlaySize(float ratio) {
        // mScale is stored before the availability check, so it is remembered even when the
        // overlay is unavailable, and later show calls apply it.
        mScale = ratio;
        Log.d(TAG, "setOverlaySize ratio = " + ratio);
        return _setOverlaySize(ratio);
    }

    /**
     * Sets the overlay width.
     *
     * @param ratio the ratio value.
     */
    public VROverlayError setOverlayWidth(float ratio) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            res = mServiceManager.setOverlayWidth(overlayId, ratio);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayWidth() e = " + e);
        }
        // The ratio is cached only on success, and cached ratios then override derived sizes in
        // the show methods and in layout handling.
        if (res == VROverlayError.None) {
            mWidthRatio = ratio;
        }

        return res;
    }

    /**
     * Sets the overlay height.
     *
     * @param ratio the ratio value.
     */
    public VROverlayError setOverlayHeight(float ratio) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            res = mServiceManager.setOverlayHeight(overlayId, ratio);

        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayHeight() e = " + e);
        }
        // As with width, only a successful reply updates the cached height ratio.
        if (res == VROverlayError.None) {
            mHeightRatio = ratio;
        }

        return res;
    }

    /**
     * Sets the overlay flags.
     *
     * @param val the overlay flags.
     * {@link  com.htc.vr.sdk.overlay.VROverlayParams.VROverlayFlags}
     */
    public VROverlayError setOverlayFlags(int val) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_FLAGS);
                bundle.putInt("data", val);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        // A null reply becomes RequestFailed, and params takes the new flags whatever the outcome,
        // so setOverlayPose's length check follows them at once.
        if (res == null) res = VROverlayError.RequestFailed;

        params.setVROverlayFlags(val);
        return res;
    }

    /**
     * Sets the overlay crop region.
     *
     * @param cropUv the crop information.
     */
    public VROverlayError setCropUv(float[] cropUv) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_CROPUV);
                // The array goes to the service as is; neither its length nor its values are
                // checked here.
                bundle.putFloatArray("data", cropUv);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Sets the gaze mode whether show gaze icon or not.
     *
     * @param isShow show gaze icon while gaze mode.
     */
    public VROverlayError setShowGaze(boolean isShow) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            // A RemoteException leaves OverlayUnavailable as the result.
            res = mServiceManager.setShowGaze(overlayId, isShow);

        } catch (RemoteException e) {
            Log.d(TAG, "setShowGaze() e = " + e);
        }

        return res;
    }

    /**
     * Does client support using surface texture.
     *
     * @return If true, the client supports using surface texture.
     */
    public boolean supportSurfaceTexture() {
        if (mService == null) return false;
        // True only for exactly two surfaces, while any non-empty array already makes
        // getClientSurface choose the surface path.
        if (mOverlaySurface != null && mOverlaySurface.length == 2) return true;
        return false;
    }


    /**
     * Deprecated function. User should use {@link #setOverlayInputFlags(int)} instead.
     * Set the customized input type for triggering button event.
     *
     * @param inputId the customized input type.
     * @return VROverlayError.None upon success, otherwise an error
     */
    @Deprecated
    public VROverlayError setOverlayInputType(VRInputId inputId) {
        VROverlayError error = VROverlayError.None;

        // System is rejected and null returns InvalidParameter. Any other id replaces the user
        // flags with that single bit, which then overrides the defaults.
        if( inputId == VRInputId.System ) {
            return VROverlayError.InvalidParameter;
        }

        if (inputId != null) {
            mUserSetTriggerIdFlags = VRInputId.getInputIdFlag(inputId);
            Log.i(TAG, "setOverlayInputType() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);
        } else {
            error = VROverlayError.InvalidParameter;
        }

        return error;
    }

    /**
     * Set the customized input type for triggering button event. Must be set with {@link VRInputId#getInputIdFlag(VRInputId)}.
     * Usage Example: setOverlayInputFlags(VRInputId.getInputIdFlag(VRInputId.TriggerButton) | VRInputId.getInputIdFlag(VRInputId.X3DofController))
     *
     *
     * @param inputIdFlags the customized input type.
     * @return VROverlayError.None upon success, otherwise an error
     */
    public VROverlayError setOverlayInputFlags(int inputIdFlags) {   // 14bit
        VROverlayError error = VROverlayError.None;

        // The accepted range is 1 to VRTypes.MaxFlag. Because 0 is rejected, this method cannot
        // switch back to the default flags.
        if (inputIdFlags > VRTypes.MaxFlag | inputIdFlags <= 0) {
            Log.i(TAG, "setOverlayInputFlags() InvalidParameter");
            return VROverlayError.InvalidParameter;
        }

        mUserSetTriggerIdFlags = inputIdFlags;
        Log.i(TAG, "setOverlayInputFlags() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags);

        return error;
    }

    /**
     * Sets the overlay shadow alpha.
     *
     * @param alpha the alpha value.
     */
    public VROverlayError setShadowAlpha(float alpha) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        // Alpha outside 0 to 1 returns InvalidParameter. The service call does not pass overlayId,
        // though availability is still required.
        if (alpha < 0 || alpha > 1) return VROverlayError.InvalidParameter;

        try {
            res = mServiceManager.setShadowAlpha(alpha);
        } catch (RemoteException e) {
            Log.d(TAG, "setShadowAlpha() e = " + e);
        }

        return res;
    }

    /**
     * Enable the overlay to catchup head.
     *
     * @param catchup true to enable, false to disable
     * @param setMatrix the catchup option
     * @see #setHeadCatchupStartRadian(double)
     * @see #setHeadCatchupStopRadian(double)
     */
    public VROverlayError enableHeadCatchup(boolean catchup, boolean setMatrix) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        // Both flags travel in one parameter bundle, as data and data2.
        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_ENABLE_HEAD_CATCHUP);
                bundle.putBoolean("data", catchup);
                bundle.putBoolean("data2", setMatrix);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Set the start radian of input head angle (pitch or yaw) to trigger overlay catchup head elastically.
     *
     * @param radian the value of trigger start radian
     * @see #setHeadCatchupStartAccelerateRadian(double)
     * @see #setHeadCatchupStopRadian(double)
     */
    public VROverlayError setHeadCatchupStartRadian(double radian) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        // Like the other parameter setters, this builds a bundle of id, action and data and
        // returns the service's reply; a RemoteException leaves OverlayUnavailable.
        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_HEAD_CATCHUP_START_RADIAN);
                bundle.putDouble("data", radian);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Set the stop radian of input head angle (pitch or yaw) to trigger overlay catchup head elastically.
     *
     * @param radian the value of trigger stop radian
     * @see #setHeadCatchupStartRadian(double)
     * @see #setHeadCatchupStartAccelerateRadian(double)
     */
    public VROverlayError setHeadCatchupStopRadian(double radian) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_HEAD_CATCHUP_STOP_RADIAN);
                bundle.putDouble("data", radian);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Set the start accelerate radian of input head angle (pitch or yaw) for overlay catchup head.
     *
     * @param radian the value of start accelerate radian
     * @see #setHeadCatchupStartRadian(double)
     * @see #setHeadCatchupStopRadian(double)
     */
    public VROverlayError setHeadCatchupStartAccelerateRadian(double radian) {
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action",
                        VROverlayParameter.ACTION_SET_HEAD_CATCHUP_START_ACCELERATE_RADIAN);
                bundle.putDouble("data", radian);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Set the quality of overlay rendering.
     *
     * @param quality the value of overlay renderings quality
     */
    public VROverlayError setQuality(int quality){
        VROverlayError res = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) return res;

        // The quality int is sent without a range check; the RENDER_QUALITY constants are the
        // values defined here.
        try {
            if (mServiceManager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", overlayId);
                bundle.putInt("action", VROverlayParameter.ACTION_SET_RENDER_QUALITY);
                bundle.putInt("data", quality);
                res = mServiceManager.setParameter(bundle);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "setParameter() e = " + e);
        }

        return res;
    }

    /**
     * Removing before adding keeps a single registration of the pre-draw listener when a show runs
     * twice on the same root; a dead observer is skipped.
     */
    void addOverlayView(View view) {
        Log.d(TAG, "addOverlayView() mService.mServiceName = " + mService.mServiceName);

        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
            observer.addOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Only the pre-draw listener is removed; a dead observer is skipped.
     */
    void removeOverlayView(View view) {
        Log.d(TAG, "removeOverlayView() mService.mServiceName = " + mService.mServiceName);

        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Attaches the root to the WindowManager as an invisible window (alpha 0, not focusable, not
     * touchable), so the view tree is laid out and drawn and the pre-draw listener fires to send
     * frames. The window type follows the API level: TYPE_APPLICATION_OVERLAY from O onward,
     * TYPE_PHONE before.
     */
    private boolean addWindowManagerView(boolean useEGL) {
        Log.d(TAG, "addWindowManagerView() mServiceName = " + mService.mServiceName + " hasSurface = " + useEGL);

        WindowManager.LayoutParams wmParams = null;
        final WindowManager windowManager = (WindowManager)mService.getSystemService(Context.WINDOW_SERVICE);
        boolean result = true;

        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        // The surface path gets a hardware layer and a hardware-accelerated window; the bitmap
        // path gets a software layer.
        if (useEGL) {
            wmParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            mOverlayViewRoot.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mOverlayViewRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wmParams.verticalMargin = -10.0f;

        wmParams.gravity = Gravity.TOP;
        mOverlayViewRoot.setAlpha(0);

        try {
            Log.d(TAG, "windowManager.addView()");
            // Failure is logged and reported as false; every caller in this class ignores the
            // result.
            windowManager.addView(mOverlayViewRoot, wmParams);
        } catch (Exception e) {
            Log.d(TAG, "windowManager.addView() e = " + e);
            result = false;
        }

        Log.d(TAG, "addWindowManagerView() addDone = " + result);
        return result;
    }

    /**
     * removeViewImmediate detaches synchronously. An exception, such as when the root is not
     * attached, is logged and ignored, so this is also called before the first attach.
     */
    protected void removeWindowManagerView() {
        if (mService == null || mOverlayViewRoot == null) return;

        WindowManager windowManager = (WindowManager)mService.getSystemService(Context.WINDOW_SERVICE);
        Log.d(TAG, "removeWindowManagerView() mOverlayViewRoot = " + mOverlayViewRoot);

        try {
            Log.d(TAG, "removeWindowManagerView() view.getWindowToken() = " + mOverlayViewRoot.getWindowToken());
            windowManager.removeViewImmediate(mOverlayViewRoot);
        } catch (Exception e) {
            Log.d(TAG, "removeWindowManagerView() e = " + e);
        }
    }

    /**
     * Re-measures the root at natural size. When the result differs from the previous bounds and
     * is non-zero, it pushes the new size through _onLayoutChange. Example: content growing from
     * 400 to 600 pixels wide sends new ratios, while a zero width is logged and skipped.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            if (v.getMeasuredWidth() != (oldRight - oldLeft) || v.getMeasuredHeight() != (oldBottom - oldTop)) {
                if (v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0) {
                    Log.w(TAG, "onLayoutChange() something wrong!, width = " + v.getMeasuredWidth() + " height = " + v.getMeasuredHeight());
                    return;
                }

                _onLayoutChange(v.getMeasuredWidth(), v.getMeasuredHeight());
            }
        }
    };

    /**
     * Returns the first clickable view in getAllChildren order whose rectangle strictly contains
     * (x, y), or null.
     */
    protected View getHitView(float x, float y) {
        View view = mOverlayView;
        if (view == null) return null;

        ArrayList<View> children = getAllChildren(view);
        for (View v : children) {
            if (v.isClickable() && isViewHit(v, x, y)) {
                return v;
            }
        }

        return null;
    }

    /**
     * Returns the first view in getAllChildren order that is both hovered and clickable, which
     * depends on the hover events dispatched in onRayEvent.
     */
    protected View getHoverView(ViewGroup vg) {
        if (vg == null)
            return null;

        ArrayList<View> allChild = getAllChildren(vg);

        for (View v : allChild) {
            if (v.isHovered() && v.isClickable()) {
                return v;
            }
        }

        return null;
    }

    /**
     * A plain view yields itself. A group yields, for each child, the group followed by that
     * child's subtree, so the group appears once per child and an empty group yields an empty
     * list. A clickable group therefore matches before its children.
     */
    protected ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();
        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }

        return result;
    }

    /**
     * Tests strict containment, so a point on an edge misses. Vertical bounds are mirrored against
     * the root's measured height: a view with top 50 and height 100 in a 400-tall root spans 250
     * to 350.
     */
    protected boolean isViewHit(View view, float x, float y) {
        View rootView = mOverlayView;
        if (rootView == null) return false;

        boolean isHit = false;
        int viewLeft = getRelativeLeft(view);

        int viewTop = (rootView.getMeasuredHeight() - getRelativeTop(view) - view.getHeight());
        int viewRight = view.getWidth() + viewLeft;
        int viewBottom = view.getHeight() + viewTop;

        if (x > viewLeft && x < viewRight && y > viewTop && y < viewBottom) {
            isHit = true;

            VROverlayParams params = getParams();
            if (params != null && params.getVROverlayType().getType() == 6) {// keyboard: keep the hit position relative to the key
                // Example: x of 150 over a view starting at 100 and 200 pixels wide stores 0.25.
                mKeyboardViewX = (x - viewLeft) / view.getMeasuredWidth();
                mKeyboardViewY = (y - viewTop) / view.getMeasuredHeight();
            }
        }

        return isHit;
    }

    /**
     * Adds each ancestor's left offset, stopping at the ancestor whose parent is the root view, so
     * the root's own offset is not added.
     */
    protected int getRelativeLeft(View myView) {
        if (myView.getParent() != null && myView.getParent() != myView.getRootView())
            return myView.getLeft() + getRelativeLeft((View) myView
                    .getParent());
        else
            return myView.getLeft();
    }

    /**
     * Same walk as getRelativeLeft, but it sums top offsets.
     */
    protected int getRelativeTop(View myView) {
        if (myView.getParent() != null && myView.getParent() != myView.getRootView())
            return myView.getTop() + getRelativeTop((View) myView
                    .getParent());
        else
            return myView.getTop();
    }

    /**
     * Used only for log text; any other action, including the pointer-down and pointer-up
     * variants, prints Unknown.
     */
    private String getActionName(int action) {
        String ret = "Unknown";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ret = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                ret = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                ret = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                ret = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                ret = "ACTION_HOVER_EXIT";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                ret = "ACTION_HOVER_MOVE";
                break;
        }
        return ret;
    }

    /**
     * Returning false from onPreDraw cancels the pending draw, and this happens once the service
     * is destroyed. Otherwise the root is sent on the UI thread only while the activity status is
     * ON_RESUME and the root exists, and error results go to onPreDrawError.
     */
    ViewTreeObserver.OnPreDrawListener mOverlayPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        // Called when the view tree is about to be drawn.
        @Override
        public boolean onPreDraw() {
            if (mService.isDestroyed()) return false;

            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    if (mService.vrActivityStatus == VRActivityStatus.ON_RESUME && mOverlayViewRoot != null) {
                        VROverlayError res = sendOverlayView(mOverlayViewRoot);

                        // A null reply is only logged; it is not reported through onPreDrawError.
                        if (res == null) {
                            Log.d(TAG, "onPreDraw() error = null, Could not read bitmap blob?");
                            return;
                        }

                        if (res.hasErrors()) {
                            mService.onPreDrawError(res);
                        }
                    }
                }
            });

            return true;
        }
    };
}
