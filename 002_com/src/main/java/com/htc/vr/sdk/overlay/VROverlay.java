/*
 * Base class that ties one overlay, identified by an integer id from a remote service manager, to
 * an Android view tree, and turns incoming ray and button events into hover, focus, touch and
 * click actions on that tree. The constructor stores the manager, service and params and registers
 * the service's event callback. genOverlay or regenOverlay must then obtain an id, because every
 * remote call is skipped while overlayId is -1, and onVROverlayPause sets it back to -1.
 * onRayEvent hit-tests the ray against clickable descendants of mOverlayView and stores the result
 * in mHitView, which the enum onButtonEvent later clicks, so button handling depends on the most
 * recent ray event. Sizes sent to the service come from ratios set by setOverlayWidth/Height or,
 * failing that, from pixel sizes divided by 1440.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class VROverlay {
    private final String TAG = "VROverlay";

    /**
     * -1 means no overlay has been generated or the id was cleared on pause; isOverlayAvailable
     * treats it as unavailable.
     */
    protected int overlayId = -1;
    protected VROverlayService mService;
    protected VROverlayParams params = null;
    protected IVROverlayServiceManager mServiceManager = null;
    protected ViewGroup mOverlayViewRoot = null;
    protected View mOverlayView = null;

    // Ray Event
    protected int mDefaultTriggerIdFlags = 0x000000F0;
    // For user adjust trigger button.
    protected int mUserSetTriggerIdFlags = 0;
    public static final int TRIGGER_TYPE_TIMEOUT = 1;
    public static final int TRIGGER_TYPE_BUTTON = 2;
    public static final int TRIGGER_TYPE_TIMEOUT_BUTTON = 3;

    //Ray keyboard pos
    protected float mKeyboardViewX = -1.0f;

    /**
     * Together with mKeyboardViewX, holds the last hit position as a fraction of the hit view's
     * measured size, with Y counted from the bottom. Both stay -1 until isViewHit records a hit on
     * a type 6 overlay, and the int onButtonEvent sends no touch while either is -1.
     */
    protected float mKeyboardViewY = -1.0f;

    /**
     * Callbacks that onRayEvent and onButtonEvent invoke for the view a listener is registered
     * under; hover coordinates are in the same overlay pixel space the hit test uses, where y
     * grows from the bottom edge.
     */
    public interface OnRayEventListener {
        void onRayClick(View v, VREventType eventType, VRInputId inputId);

        void onRayHover(View v, float px, float py);

        void onRayIn(View v);

        void onRayOut(View v);
    }

    protected float mViewX = -1.0f;
    protected float mViewY = -1.0f;
    //Multi-touch
    protected List<MultiTouchEvent> mMultiTouchEvents = new ArrayList<MultiTouchEvent>();

    protected float mRayX = -1.0f;
    protected float mRayY = -1.0f;

    protected boolean mShown = false;

    /**
     * Both stay -1 until setOverlayWidth or setOverlayHeight succeeds; a positive value then
     * replaces the pixel/1440 size in onLayoutChange and showOverlay.
     */
    protected float mWidthRatio = -1.0f;
    protected float mHeightRatio = -1.0f;
    /**
     * The view under the ray after the latest onRayEvent and the one before it; the enum
     * onButtonEvent clicks mHitView.
     */
    protected View mHitView = null;
    protected View mPreHitView = null;

    /**
     * Looked up by the key passed to the int onButtonEvent; a key with no entry makes that call do
     * nothing.
     */
    protected HashMap<Integer, View> mHitViewMap = new HashMap<Integer, View>();

    public static final int MODE_TYPE_SYSTEMDEFAULT = 1;
    public static final int MODE_TYPE_GAZE = 2;
    public static final int MODE_TYPE_CONTROLLER = 3;

    /**
     * Listeners keyed by view identity; dispatch compares keys with == against the hit view, and a
     * listener that throws is removed from the map.
     */
    protected HashMap<View, OnRayEventListener> overlayOnRayEventListenerMap = new HashMap<View, OnRayEventListener>();
    protected HashMap<View, OnKeyboardEventListener> overlayOnKeyboardEventListenerMap = new HashMap<View, OnKeyboardEventListener>();

    /**
     * Pushes the root view to the service before each draw pass while the activity is resumed.
     * Returning false when the service is destroyed cancels that draw pass; otherwise the draw
     * goes on whatever sendOverlayView returned.
     */
    ViewTreeObserver.OnPreDrawListener mOverlayPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (mService.isDestroyed()) {
                return false;
            }
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    if (mService.vrActivityStatus == VRActivityStatus.ON_RESUME && mOverlayViewRoot != null) {
                        VROverlayError error = VROverlayError.OverlayUnavailable;
                        error = sendOverlayView(mOverlayViewRoot);
                        // A null result is only logged, an error with hasErrors set is passed to
                        // the service, and a clean result is ignored.
                        if (error == null) {
                            Log.d(TAG, "onPreDraw() error = null, Could not read bitmap blob?");
                        } else if (error.hasErrors()) {
                            mService.onPreDrawError(error);
                        }
                    }
                }
            });
            return true;
        }
    };

    /**
     * Checks all three arguments before storing any of them, so a null throws NullPointerException
     * before anything is registered. The event callback is registered last because it reads
     * mService's name and callback; a RemoteException there is logged and the object is still
     * built.
     */
    protected VROverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        Log.d(TAG, "VROverlay()");
        if (null == serviceManager) {
            Log.d(TAG, "VROverlay() IVROverlayServiceManager is null");
            throw new NullPointerException("IVROverlayServiceManager is null");
        }
        if (null == service) {
            Log.d(TAG, "VROverlay() VROverlayService is null");
            throw new NullPointerException("VROverlayService is null");
        }
        if (null == params) {
            Log.d(TAG, "VROverlay() VROverlayParams is null");
            throw new NullPointerException("VROverlayParams is null");
        }
        mServiceManager = serviceManager;
        mService = service;
        this.params = params;
        mOverlayViewRoot = mService.getOverlayViewRoot();
        registerEventCallback();
    }

    protected void onVROverlayResume() {

    }

    /**
     * Clearing the id makes isOverlayAvailable false, so every remote setter returns
     * OverlayUnavailable until genOverlay or regenOverlay runs again.
     */
    protected void onVROverlayPause() {
        Log.d(TAG, "onVROverlayPause set overlayId = -1");
        this.overlayId = -1;
    }

    protected void onVROverlayDestroy() {

    }

    /**
     * Unregisters the service's event callback and drops every ray listener.
     */
    protected void onDestroy() {
        this.unregisterEventCallback();
        overlayOnRayEventListenerMap.clear();
    }

    /**
     * The base version sends nothing and reports None; the pre-draw listener calls it with the
     * root view on each draw pass.
     */
    protected VROverlayError sendOverlayView(View contentView) {
        return VROverlayError.None;
    }

    /**
     * Reports the new size to the activity callback. Example: with no ratio set, a 1080 by 720
     * layout gives width 0.75 and height 0.5; after setOverlayWidth(1.2) succeeded, width is 1.2
     * whatever the pixels. The surface size comes from the root view's measured size, not from the
     * arguments, and any exception, including a null root, is caught and logged.
     */
    protected void onLayoutChange(int newWidth, int newHeight) {
        if (mServiceManager != null) {
            Log.d(TAG, "onLayoutChange() width = " + newWidth + " height = " + newHeight);

            float width = 0.0f;
            if (mWidthRatio > 0.0f) {
                width = mWidthRatio;
            } else {
                width = newWidth / 1440.0f;
            }
            float height = 0.0f;
            if (mHeightRatio > 0.0f) {
                height = mHeightRatio;
            } else {
                height = newHeight / 1440.0f;
            }
            try {
                IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
                if (callback != null) {
                    callback.setOverlayWidth(this.overlayId, width);
                    callback.setOverlayHeight(this.overlayId, height);
                    callback.setOverlaySurfaceSize(this.overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
                } else {
                    Log.w(TAG, "onLayoutChange() IVROverlayActivityCallback is null !?");
                }
            } catch (Exception e) {
                Log.e(TAG, "onLayoutChange(id=" + getOverlayId() + ") e = " + e);
            }
        } else {
            Log.w(TAG, "onLayoutChange() mServiceManager is null !?");
        }
    }

    /**
     * ORs the input's flag into the default mask; bits are only added, never cleared, so earlier
     * trigger ids keep working. The mask is ignored while mUserSetTriggerIdFlags is nonzero.
     */
    protected void onDefaultTriggerIdChanged(VRInputId inputId) {
        Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + inputId);
        this.mDefaultTriggerIdFlags |= VRInputId.getInputIdFlag(inputId);
    }

    /**
     * Acts on the view stored by the last onRayEvent. If the input is in the active trigger mask,
     * a ButtonUnpressed event clicks that view; then each ray listener registered for the view
     * gets onRayClick for every event and input, whether or not the mask matched.
     */
    protected void onButtonEvent(VREventType eventType, VRInputId inputId) {
        Iterator<Map.Entry<View, OnRayEventListener>> iterator = null;
        Map.Entry<View, OnRayEventListener> entry = null;
        View keyView = null;
        OnRayEventListener listener = null;
        View hitView = mHitView;
        // A nonzero user mask replaces the default mask entirely rather than adding to it; the
        // default starts as 0xF0.
        int eventIdFlag = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0) {
            eventIdFlag = mUserSetTriggerIdFlags;
        }
        if (null != hitView) {
            try {
                if (VRInputId.containInputIdFlag(eventIdFlag, inputId)) {
                    // Indexing values() with the event's own ordinal yields the same constant, so
                    // this switch matches eventType directly.
                    switch (VREventType.values()[eventType.ordinal()]) {
                        case ButtonUnpressed:
                            hitView.performClick();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
            iterator = overlayOnRayEventListenerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                entry = iterator.next();
                keyView = entry.getKey();
                if (keyView == hitView) {
                    listener = entry.getValue();
                    if (null != listener) {
                        try {
                            listener.onRayClick(keyView, eventType, inputId);
                        } catch (Exception e) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while the map is being walked.
                            iterator.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer variant: the hit view comes from mHitViewMap and the mask is tested with VRTypes.
     * Event 3000 sends a mouse ACTION_DOWN and 3001 an ACTION_UP followed by a click, both at the
     * position isViewHit stored; listeners are called only when both integers map to known enum
     * values.
     */
    protected void onButtonEvent(int eventType, int inputId, int hitViewKey) {
        Iterator<Map.Entry<View, OnRayEventListener>> iterator = null;
        Map.Entry<View, OnRayEventListener> entry = null;
        View keyView = null;
        OnRayEventListener listener = null;
        View hitView = mHitViewMap.get(hitViewKey);
        int eventIdFlag = mDefaultTriggerIdFlags;
        if (mUserSetTriggerIdFlags != 0) {
            eventIdFlag = mUserSetTriggerIdFlags;
        }
        if (null != hitView) {
            try {
                if (VRTypes.containInputIdFlag(eventIdFlag, inputId)) {
                    switch (eventType) {
                        case 3000:
                            if (mKeyboardViewX != -1.0f && mKeyboardViewY != -1.0f) {
                                // The stored fractions are turned back into view pixels, flipping
                                // Y to top-down: with mKeyboardViewY 0.25 on a 200-pixel-high
                                // view, the touch lands at y = 0.75 * 200 = 150.
                                MotionEvent lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, mKeyboardViewX * hitView.getMeasuredWidth(), (1 - mKeyboardViewY) * hitView.getMeasuredHeight(), 0);
                                lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                hitView.dispatchTouchEvent(lMotionEvent);
                            }
                            break;
                        case 3001:
                            if (mKeyboardViewX != -1.0f && mKeyboardViewY != -1.0f) {
                                MotionEvent lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, mKeyboardViewX * hitView.getMeasuredWidth(), (1 - mKeyboardViewY) * hitView.getMeasuredHeight(), 0);
                                lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                                hitView.dispatchTouchEvent(lMotionEvent);
                            }
                            // The click happens even when no keyboard position was recorded and no
                            // touch was sent.
                            hitView.performClick();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "onButtonEvent() e = " + e);
            }
            iterator = overlayOnRayEventListenerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                entry = iterator.next();
                keyView = entry.getKey();
                if (keyView == hitView) {
                    listener = entry.getValue();
                    if (null != listener) {
                        try {
                            // Unknown integers skip the listener instead of throwing inside the
                            // try.
                            if (VREventType.contains(eventType) && VRInputId.contains(inputId)) {
                                listener.onRayClick(keyView, VREventType.intToEnum(eventType), VRInputId.intToEnum(inputId));
                            }
                        } catch (Exception e) {
                            iterator.remove();
                            Log.d(TAG, "onButtonEvent() e = " + e);
                        }
                    }
                }
            }
        }
    }

    /**
     * An id of -1 accepts the event for any overlay; otherwise it must match this overlay's id. x
     * and y are fractions of mOverlayView's measured size, scaled to pixels for hit-testing. Ray
     * listeners then get onRayIn and onRayHover on every event while their view stays hit, and
     * onRayOut once when it stops being hit.
     */
    protected void onRayEvent(int id, float x, float y, int deviceIndex) {
        if (id != -1 && this.getOverlayId() != id) {
            return;
        }
        if (null == mOverlayView) {
            return;
        }

        Iterator<Map.Entry<View, OnRayEventListener>> iterator = null;
        Map.Entry<View, OnRayEventListener> entry = null;
        MotionEvent lMotionEvent = null;
        View keyView = null;
        View hitView = null;
        View preHitView = null;
        OnRayEventListener listener = null;
        float px = x * mOverlayView.getMeasuredWidth();
        float py = y * mOverlayView.getMeasuredHeight();
        // The new and previous hit views are stored in fields before any dispatch, so a listener
        // or a later button event reading them sees this event's result.
        preHitView = mHitView;
        mPreHitView = preHitView;
        hitView = getHitView(px, py);
        mHitView = hitView;
        if (null != hitView) { //hit a clickable view
            // Turns the overlay point into view-local coordinates: in an overlay 1000 high, a view
            // at top 100 and 200 high starts at bottom-based y 700, so py 800 becomes 100.
            if (hitView != preHitView) {
                float fakePointX = getRelativeLeft(hitView);
                float fakePointY = mOverlayView.getMeasuredHeight() - getRelativeTop(hitView) - hitView.getHeight();
                fakePointX = px - fakePointX;
                fakePointY = py - fakePointY;
                // Enter events, and the exit for the previous view, are sent only when the new
                // view is not already hovered; focus moves to the new view before its enter event.
                if (!hitView.isHovered()) {
                    hitView.setFocusable(true);
                    hitView.setFocusableInTouchMode(true);
                    hitView.requestFocus();
                    hitView.setHovered(true);
                    lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_ENTER, fakePointX, fakePointY, 0);
                    lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                    hitView.dispatchGenericMotionEvent(lMotionEvent);
                    if (null != preHitView) {
                        preHitView.setFocusable(false);
                        preHitView.setFocusableInTouchMode(false);
                        preHitView.requestFocus();
                        preHitView.setHovered(false);
                        lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0);
                        lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                        preHitView.dispatchGenericMotionEvent(lMotionEvent);
                    }
                }
            } else {
                // HOVER_MOVE carries the same view-relative pixel values used for enter.
                float movePointX = px - getRelativeLeft(hitView);
                float movePointY = py - (mOverlayView.getMeasuredHeight() - getRelativeTop(hitView) - hitView.getHeight());
                lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, movePointX, movePointY, 0);
                lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                hitView.dispatchGenericMotionEvent(lMotionEvent);
            }
        } else { //no view hit
            // Leaving all clickable views sends a hover exit at -1, -1 and drops the previous
            // view's hover state and focusability.
            if (null != preHitView) {
                preHitView.setFocusable(false);
                preHitView.setFocusableInTouchMode(false);
                preHitView.requestFocus();
                preHitView.setHovered(false);
                lMotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1.0f, -1.0f, 0);
                lMotionEvent.setSource(InputDevice.SOURCE_MOUSE);
                preHitView.dispatchGenericMotionEvent(lMotionEvent);
            }
        }
        //Do Ray listener.
        iterator = overlayOnRayEventListenerMap.entrySet().iterator();
        // keyView == mHitView is tested first, so a view that stays hit gets onRayIn again rather
        // than onRayOut.
        while (iterator.hasNext()) {
            entry = iterator.next();
            keyView = entry.getKey();
            listener = entry.getValue();
            if (listener != null) {
                try {
                    if (keyView == mHitView) {
                        listener.onRayIn(keyView);
                        listener.onRayHover(keyView, px, py);
                    } else if (keyView == preHitView) {
                        listener.onRayOut(keyView);
                    }
                } catch (Exception e) {
                    iterator.remove();
                    Log.d(TAG, "onRayEvent() e = " + e);
                }
            }
        }
    }

    /**
     * A second call for the same view replaces its listener; a null listener is stored but skipped
     * at dispatch.
     */
    void setOverlayOnRayEventListener(View v, OnRayEventListener listener) {
        overlayOnRayEventListenerMap.put(v, listener);
    }

    protected void setParams(VROverlayParams params) {
        this.params = params;
    }

    protected VROverlayParams getParams() {
        return params;
    }

    protected void setOverlayView(View contentView) {
        mOverlayView = contentView;
    }

    protected View getOverlayView() {
        return mOverlayView;
    }

    protected int getOverlayId() {
        return overlayId;
    }

    /**
     * Available means a manager exists and the id is not -1; every remote call below checks this
     * first.
     */
    protected boolean isOverlayAvailable() {
        boolean bResult = true;
        if (mServiceManager == null || overlayId == -1) {
            bResult = false;
        }
        return bResult;
    }

    /**
     * Generate a Overlay for VROveralyService.
     *
     * @return true if success, otherwise false
     */
    protected boolean genOverlay() {
        // The id is cleared before the remote call, so any failure leaves the overlay unavailable.
        // A null manager returns false, and a RemoteException returns false with the id still -1.
        overlayId = -1;
        int type = -1;
        boolean bResult = true;
        if (null == mServiceManager) {
            bResult = false;
        } else {
            try {
                type = this.params.getVROverlayType().getType();
                // types 7 and 9 are generated as type 2
                if (type == 7) {
                    type = 2;
                }
                if (type == 9) {
                    type = 2;
                }
                overlayId = mServiceManager.genOverlayWithName(mService.mServiceName, type);
            } catch (RemoteException e) {
                Log.d(TAG, "genOverlay() e = " + e);
                return false;
            }
            Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
        }
        return bResult;
    }

    /**
     * Asks the manager to replace lastId and adopts the returned id; the type is passed as the
     * params report it, without the remapping genOverlay applies.
     */
    protected boolean regenOverlay(int lastId) {
        overlayId = -1;
        boolean bResult = true;
        if (null == mServiceManager) {
            bResult = false;
        } else {
            try {
                overlayId = mServiceManager.regenOverlay(lastId, params.getVROverlayType().getType());
            } catch (RemoteException e) {
                Log.d(TAG, "regenOverlay() e = " + e);
                return false;
            }
            Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
        }
        return bResult;
    }

    /**
     * Failure is logged and reported through the return value, which the constructor does not
     * check.
     */
    private boolean registerEventCallback() {
        boolean bResult = true;
        try {
            mServiceManager.registerEventCallback(mService.mServiceName, mService.mOverlayEventCallback);
        } catch (RemoteException e) {
            Log.d(TAG, "registerEventCallback e = " + e);
            bResult = false;
        }
        return bResult;
    }

    private boolean unregisterEventCallback() {
        boolean bResult = true;
        try {
            mServiceManager.unRegisterEventCallback(mService.mServiceName);
        } catch (RemoteException e) {
            Log.d(TAG, "unregisterEventCallback e = " + e);
            bResult = false;
        }
        return bResult;
    }

    /**
     * Delete Overlay forever
     */
    protected VROverlayError delOverlay() {
        // A RemoteException leaves the result at OverlayUnavailable, so the caller cannot tell it
        // apart from having no id.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!this.isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.delOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "delOverlay() e = " + e);
        }
        return error;
    }

    public interface OnKeyboardEventListener {
        void onKey(int primaryCode, int[] keyCodes);
    }

    public void setOverlayOnKeyboardEventListener(View v, OnKeyboardEventListener listener) {
        overlayOnKeyboardEventListenerMap.put(v, listener);
    }

    /**
     * Synchronized with showOverlay; returns false when unavailable or when the remote call fails.
     */
    public synchronized boolean isOverlayShow() {
        boolean bResult = false;
        if (!this.isOverlayAvailable()) {
            return bResult;
        }
        try {
            bResult = mServiceManager.isOverlayShow(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "isOverlayShow() e = " + e);
        }
        return bResult;
    }

    /**
     * Sizes are computed as in onLayoutChange, but the surface size uses the width and height
     * passed in. The show request is sent only if the overlay is not already shown, so a repeated
     * call returns None without asking again; the nested isOverlayShow call re-enters the same
     * monitor, which Java allows.
     */
    public synchronized VROverlayError showOverlay(int width, int height) {
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        VROverlayError error = VROverlayError.None;
        if (!this.isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        float outWidth = 0.0f;
        if (mWidthRatio > 0.0f) {
            outWidth = mWidthRatio;
        } else {
            outWidth = width / 1440.0f;
        }
        float outHeight = 0.0f;
        if (mHeightRatio > 0.0f) {
            outHeight = mHeightRatio;
        } else {
            outHeight = height / 1440.0f;
        }
        // A failure while sending sizes is logged and the show request still goes ahead.
        try {
            IVROverlayActivityCallback callback = mServiceManager.getActivityCallback();
            if (callback != null) {
                callback.setOverlayWidth(overlayId, outWidth);
                callback.setOverlayHeight(overlayId, outHeight);
                callback.setOverlaySurfaceSize(overlayId, width, height);
            }
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay() e = " + e);
        }

        if (!isOverlayShow()) {
            try {
                error = mServiceManager.showOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            }
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return error;
    }

    /**
     * Removing before adding keeps the listener registered once even if the same view is added
     * twice. A ViewTreeObserver that is no longer alive throws IllegalStateException on use, hence
     * the check.
     */
    void addOverlayView(View v) {
        Log.d(TAG, "addOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver observer = v.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
            observer.addOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    void removeOverlayView(View v) {
        Log.d(TAG, "removeOverlayView() mService.mServiceName = " + mService.mServiceName);
        ViewTreeObserver observer = v.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(mOverlayPreDrawListener);
        }
    }

    /**
     * Set the size of the Overlay.
     *
     * @param size size of Overlay.
     * @return VROverlayError.None if success, OverlayUnavailable if the Overlay is not available.
     */
    public VROverlayError setOverlaySize(float size) {
        // Returns the manager's result unchanged; unlike the width and height setters it stores
        // nothing locally.
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!this.isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.setOverlaySize(overlayId, size);
        } catch (RemoteException e) {
            Log.d(TAG, "setShadowAlpha() e = " + e);
        }
        return error;
    }


    public VROverlayError setOverlayWidth(float width) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!this.isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.setOverlayWidth(overlayId, width);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayWidth() e = " + e);
        }
        // Only a successful call stores the ratio, so a rejected width never overrides the
        // pixel-based size later.
        if (error == VROverlayError.None) {
            mWidthRatio = width;
        }
        return error;
    }

    public VROverlayError setOverlayHeight(float height) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!this.isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.setOverlayHeight(overlayId, height);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayHeight() e = " + e);
        }
        if (error == VROverlayError.None) {
            mHeightRatio = height;
        }
        return error;
    }

    public VROverlayError setShowGaze(boolean bGaze) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!this.isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.setShowGaze(overlayId, bGaze);
        } catch (RemoteException e) {
            Log.d(TAG, "setShowGaze() e = " + e);
        }
        return error;
    }

    /**
     * True only when the service holds a surface array of exactly two elements.
     */
    public boolean supportSurfaceTexture() {
        boolean bResult = false;
        if (mService == null) {
            return bResult;
        }
        if (mService.mOverlaySurface == null) {
            return bResult;
        }
        if (mService.mOverlaySurface.length == 2) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Walks the list from getAllChildren in order and returns the first clickable view whose box
     * contains the point, so where boxes overlap the winner depends on that order; views that are
     * not clickable are never returned.
     */
    protected View getHitView(float px, float py) {
        if (null == mOverlayView) {
            return null;
        }
        View hitView = null;
        for (View child : getAllChildren(mOverlayView)) {
            if (child.isClickable()) {
                if (isViewHit(child, px, py)) {
                    hitView = child;
                    break;
                }
            }
        }
        return hitView;
    }

    protected View getHoverView(ViewGroup viewgroup) {
        if (viewgroup == null) {
            return null;
        }
        for (View child : getAllChildren(viewgroup)) {
            if (child.isHovered() && child.isClickable()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Builds a depth-first list: for each child of a group, the group itself is added, then the
     * child's own list. A view that is not a group yields a list holding just that view, and a
     * group with no children yields an empty list.
     */
    protected ArrayList<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        ArrayList<View> result = new ArrayList<View>();
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));
            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Uses a coordinate space with y measured up from the overlay's bottom edge: a view at top 100
     * and 200 high in a 1000-high overlay spans y 700 to 900. Edges are excluded, so a point
     * exactly on the border misses.
     */
    protected boolean isViewHit(View child, float position_x, float position_y) {
        boolean isHit = false;
        if (mOverlayView != null) {
            int currentX = getRelativeLeft(child);
            int currentY = mOverlayView.getMeasuredHeight() - getRelativeTop(child) - child.getHeight();

            int endX = currentX + child.getWidth();
            int endY = currentY + child.getHeight();

            if (position_x > currentX && position_x < endX &&
                    position_y > currentY && position_y < endY) {
                isHit = true;
            }
            if (isHit) {
                if (params != null) {
                    // keyboard overlay type: remember the hit position inside the view
                    if (params.getVROverlayType().getType() == 6) {
                        // Stores the hit as a fraction of the view's size; for x 300 on a view
                        // spanning 250 to 350, that is 0.5.
                        mKeyboardViewX = (position_x - currentX) / child.getMeasuredWidth();
                        mKeyboardViewY = (position_y - currentY) / child.getMeasuredHeight();
                    }
                }
            }
        }
        return isHit;
    }

    /**
     * Adds each ancestor's left offset until the parent is null or is the root view, giving the
     * position relative to the root. Example: left 10 inside a group at left 30 gives 40.
     */
    protected int getRelativeLeft(View myView) {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView()) {
            return myView.getLeft();
        } else {
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
        }
    }

    /**
     * Same walk for top offsets; callers turn it into a bottom-based y by subtracting it and the
     * view height from the overlay height.
     */
    protected int getRelativeTop(View myView) {
        if (myView.getParent() == null || myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View) myView.getParent());
        }
    }

    /**
     * Per-device pointer state for multi-touch input; a new entry starts as a finger pointer going
     * down, with no pointer id yet and pressure and size of 1.
     */
    class MultiTouchEvent {
        public int getDeviceIndex() {
            return mDeviceIndex;
        }

        private int mDeviceIndex;
        int mAction;
        boolean mHoverFirstEnter;
        boolean mButtonPressed;
        boolean mIsOutOfBoundary;
        MotionEvent.PointerProperties mPointerProperty = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords mPointerCoord = new MotionEvent.PointerCoords();

        MultiTouchEvent(float px, float py, int deviceIndex) {
            this.mDeviceIndex = deviceIndex;
            mAction = MotionEvent.ACTION_DOWN;
            mHoverFirstEnter = true;
            mButtonPressed = false;
            mIsOutOfBoundary = false;
            mPointerProperty.id = MotionEvent.INVALID_POINTER_ID;
            mPointerProperty.toolType = MotionEvent.TOOL_TYPE_FINGER;
            mPointerCoord.x = px;
            mPointerCoord.y = py;
            mPointerCoord.pressure = 1.0f;
            mPointerCoord.size = 1.0f;
        }

        @Override
        public String toString() {
            return "mDeviceIndex = " + mDeviceIndex + " mAction = " + mAction + " mHoverFirstEnter = " + mHoverFirstEnter +
                    " mButtonPressed = " + mButtonPressed + " mIsOutOfBoundary = " + mIsOutOfBoundary + " mPointerProperty.id = " + mPointerProperty.id +
                    " mPointerCoord.x = " + mPointerCoord.x + " mPointerCoord.y = " + mPointerCoord.y;
        }
    }
}
