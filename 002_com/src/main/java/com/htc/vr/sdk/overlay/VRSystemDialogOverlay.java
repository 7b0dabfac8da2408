/*
 * Turns controller rays, button events and gaze dwell into Android hover and touch MotionEvents
 * for the view shown in a dialog overlay. onRayEvent maps normalised ray coordinates to view
 * pixels and keeps one MultiTouchEvent record per device in mMultiTouchEvents, and onButtonEvent
 * later reads that record's position to send a down or up. A pointer hovering over a view with
 * device index -1 starts the VRGaze timer, and when the timer fires it sends a synthetic press
 * then release on the UI thread. showOverlay and hideOverlay attach or detach the view root, ask
 * the service manager to show or hide the overlay, and reset the per-device ray state. Ray,
 * button, show and hide handling share the object lock.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VRSystemDialogOverlay extends VROverlay {
    private final String TAG = "VRSystemDialogOverlay";
    protected VRGaze mGaze = new VRGaze();
    /**
     * Device index that last got a hover enter; -2 means no device has focus, and the value is
     * passed back to onRayEvent when the overlay is shown again.
     */
    private int mFocusDeviceIndex = -2;
    /**
     * These four fields remember the last accepted button event so that isButtonRepeatedly can
     * drop an identical event that comes too soon after it.
     */
    private long mLastButtonEventTime = System.nanoTime();
    private int mLastInputId = -1;
    private int mLastEventType = -1;
    private int mLastDeviceIndex = -1;
    /**
     * Measured in nanoseconds, because it is compared against differences of System.nanoTime():
     * 100 * 1000 * 1000 ns is 100 ms.
     */
    private final int mFilterSameEventInMs = 100 * 1000 * 1000;//100ms
    /**
     * Both listeners are told when a button event arrives while the device's pointer has no
     * position on the view (coordinates of -1).
     */
    private OnOutOfBoundButtonEventListener mOnOutOfBoundButtonEventListener;
    private OnOutOfBoundListener mOnOutOfBoundListener;

    @Deprecated
    public interface OnOutOfBoundButtonEventListener {
        void onOutOfBoundButtonEvent(VREventType event, VRInputId inputId, int deviceIndex);
    }

    public interface OnOutOfBoundListener {
        void onOutOfBoundListener(int event, int inputId, int deviceIndex);
    }

    @Deprecated
    public void setOnOutOfBoundButtonEventListener(OnOutOfBoundButtonEventListener l) {
        mOnOutOfBoundButtonEventListener = l;
    }

    public void setOnOutOfBoundListener(OnOutOfBoundListener l) {
        mOnOutOfBoundListener = l;
    }

    /**
     * Wires the gaze timer: progress goes to the activity callback, and a completed dwell becomes
     * a button press on device -1.
     */
    VRSystemDialogOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
        Log.d(TAG, "VRSystemDialogOverlay()");

        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percentage) {
                sendGazePercentage(percentage);
            }
        });

        // runOnUiThreadSync makes the trigger run on the UI thread, and onButtonEvent then takes
        // this object's lock there.
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        // User flags win whenever they are non-zero, and only the first input id
                        // in the set is used. The press and release differ in event type, so the
                        // repeat filter keeps the release. Gaze trigger type 2 turns gaze clicks
                        // off.
                        int triggerIdFlags = (mUserSetTriggerIdFlags != 0) ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags;
                        List<Integer> inputIds = VRTypes.getInputIdsFromFlags(triggerIdFlags);
                        if (inputIds.size() > 0 && mService.mGazeTriggerType != 2) {
                            // Gaze trigger acts as a press followed by an unpress
                            onButtonEvent(3000, inputIds.get(0), -1);
                            onButtonEvent(3001, inputIds.get(0), -1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Drops every per-device pointer record, so devices must send a fresh ray event before their
     * buttons act again, then reattaches the view root if one exists.
     */
    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        mMultiTouchEvents.clear();
        if (null != mOverlayViewRoot) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Detaches the view root while paused and leaves the pointer records in place, unlike resume.
     */
    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if (null != mOverlayViewRoot) {
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Both destroy callbacks detach the view root.
     */
    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if (null != mOverlayViewRoot) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mOverlayViewRoot) {
            removeOverlayView(mOverlayViewRoot);
        }
    }

    /**
     * Resets each record to "outside the view" instead of removing it: position -1, not pressed,
     * ready for a new hover enter, not out of bounds. The pointer id is left unchanged.
     */
    private void clearMultiTouchEvent() {
        MultiTouchEvent event;
        Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
        while (iterator.hasNext()) {
            event = iterator.next();
            event.mPointerCoord.x = -1;
            event.mPointerCoord.y = -1;
            event.mButtonPressed = false;
            event.mHoverFirstEnter = true;
            event.mIsOutOfBoundary = false;
        }
    }

    /**
     * Linear search that returns the first record for the device, or null if that device has sent
     * no ray event since the list was last cleared.
     */
    private MultiTouchEvent getMultiTouchEvent(int deviceIndex) {
        MultiTouchEvent event;
        Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
        while (iterator.hasNext()) {
            event = iterator.next();
            if (event.getDeviceIndex() == deviceIndex) {
                return event;
            }
        }
        return null;
    }

    /**
     * Counts records whose button is held. This count sets the size of the pointer arrays in
     * dispatchMultiTouchEvent.
     */
    private int getMultiTouchCount() {
        int count = 0;
        Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
        while (iterator.hasNext()) {
            MultiTouchEvent event = iterator.next();
            if (event.mButtonPressed) {
                count++;
            }
        }

        return count;
    }

    /**
     * Scans all records and keeps the id of the last one that has an id. The result is always 0 or
     * 1: 1 when that id is 0 or no record has an id, and 0 otherwise. For example, if one record
     * holds id 0, a new pointer gets id 1.
     */
    private int getMultiTouchValidId() {
        int validId = 0;
        int id = 0;
        Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
        while (iterator.hasNext()) {
            MultiTouchEvent event = iterator.next();
            if (event.mPointerProperty.id != -1) {
                id = event.mPointerProperty.id;
            }
        }

        // Pick the id not taken by the pointer already in use
        if (id == 0) {
            validId = 1;
        }
        return validId;
    }

    /**
     * Builds one MotionEvent from the held pointers. With one held pointer the event goes out as a
     * single touch with id 0. With more, every held pointer goes into the arrays at the slot equal
     * to its id, so the ids from getMultiTouchValidId (0 or 1) decide the pointer order.
     */
    private boolean dispatchMultiTouchEvent(MultiTouchEvent event, View view) {
        // The down time and event time are both "now", so each dispatched event carries its own
        // down time.
        long downTime = SystemClock.uptimeMillis();
        long thisTime = SystemClock.uptimeMillis();
        boolean handled = false;
        int count = getMultiTouchCount();
        int evAction = event.mAction;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] pcc = new MotionEvent.PointerCoords[count];
        //Build PointerProperties and PointerCoords for multi-touch
        if (count > 1) {
            Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
            while (iterator.hasNext()) {
                MultiTouchEvent e = iterator.next();
                if (!e.mButtonPressed) {
                    continue;
                }
                // A pointer gets an id the first time it appears in a multi-pointer event;
                // onButtonEvent clears it back to -1 on release.
                if (e.mPointerProperty.id == -1) {
                    e.mPointerProperty.id = getMultiTouchValidId();
                }
                e.mPointerCoord.size = 1.0f;
                e.mPointerCoord.pressure = 1.0f;
                pp[e.mPointerProperty.id] = e.mPointerProperty;
                pcc[e.mPointerProperty.id] = e.mPointerCoord;
            }

            // A second finger going down becomes a pointer-down for index 1: ACTION_POINTER_2_DOWN
            // | ACTION_POINTER_DOWN is 0x105.
            if (evAction == MotionEvent.ACTION_DOWN) {
                evAction = (MotionEvent.ACTION_POINTER_2_DOWN | MotionEvent.ACTION_POINTER_DOWN);
            } else if (evAction == MotionEvent.ACTION_UP){
                // Pointer-up carrying the index of the released pointer
                evAction = (MotionEvent.ACTION_POINTER_UP + (event.mPointerProperty.id <<8) );
            }
        } else {
            // In the single-pointer case an unset id becomes 0, matching array slot 0.
            if (event.mPointerProperty.id == -1) {
                event.mPointerProperty.id = 0;
            }

            event.mPointerCoord.size = 1.0f;
            event.mPointerCoord.pressure = 1.0f;
            pp[0] = event.mPointerProperty;
            pcc[0] = event.mPointerCoord;
        }

        // Pixel coordinates are passed through unscaled (precision 1.0), with the touchscreen as
        // source.
        MotionEvent motionEvent = MotionEvent.obtain(downTime, thisTime, evAction, count, pp, pcc, 0, 0, 1.0f, 1.0f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        handled = view.dispatchTouchEvent(motionEvent);

        if (evAction != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchMultiTouchEvent() motionEvent = " + motionEvent);
        }
        return handled;
    }

    /**
     * Sends a single-pointer touch event at the given view pixel, logging everything except moves.
     */
    private boolean dispatchTouchEvent(int action, float x, float y, View view) {
        boolean handled = false;
        if (action != MotionEvent.ACTION_MOVE) {
            Log.d(TAG, "dispatchTouchEvent() action = " + getActionName(action) + " x = " + x + " y = " + y + " vg = " + view);
        }
        MotionEvent motionEvent = MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        handled = view.dispatchTouchEvent(motionEvent);
        return handled;
    }

    /**
     * Hover enter, move and exit reach the view through the generic-motion path, not the touch
     * path. Logging skips HOVER_MOVE, which comes with every ray update.
     */
    private boolean dispatchGenericMotionEvent(int action, float x, float y, View view) {
        boolean handled = false;
        if (action != MotionEvent.ACTION_HOVER_MOVE) {
            Log.d(TAG, "dispatchGenericMotionEvent() action = " + getActionName(action) + " x = " + x + " y = " + y + " vg = " + view);
        }
        MotionEvent motionEvent = MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        handled = view.dispatchGenericMotionEvent(motionEvent);
        return handled;
    }

    /**
     * An event counts as a repeat only when its type, input id and device index all match the last
     * accepted event and less than 100 ms have passed. For example, a second 3000 for the same id
     * and device 40 ms later gives 40,000,000 ns < 100,000,000, so it is dropped.
     */
    private boolean isButtonRepeatedly(int eventType, int inputId, int deviceIndex) {
        long timePressed = 0;
        float timePressedMs = 0;
        boolean isRepeat = false;
        // Before the first accepted event mLastInputId is -1, so nothing is filtered yet; an input
        // id of -1 is never filtered either.
        if (mLastInputId == -1 || inputId == -1) {
            isRepeat = false;
        } else {

            timePressed = System.nanoTime() - mLastButtonEventTime;
            timePressedMs = (float)timePressed / 1000000 ;
            if (eventType == mLastEventType && inputId == mLastInputId && mLastDeviceIndex == deviceIndex && timePressed < mFilterSameEventInMs) {
                isRepeat = true;
                Log.d(TAG, "isButtonRepeatedly() same input id = " + inputId +  " in " + timePressedMs + "ms");
            }
        }
        return isRepeat;
    }

    /**
     * Handles a button event for one device. It sends a touch down for 3000 or a touch up for 3001
     * at that device's last ray position, but only for input ids in the active trigger set.
     * Afterwards it reports a click to the ray listener of the view the device last hit. Events
     * are ignored while there is no view or the overlay is hidden.
     */
    @Override
    protected synchronized void onButtonEvent(int eventType, int inputId, int deviceIndex) {
        if (mOverlayView == null) {
            return;
        }
        if(!mShown) {
            Log.d(TAG, "onButtonEvent() mService.mServiceName = " + mService.mServiceName +  " hided");
            return;
        }
        // In interaction mode 2, gaze trigger type 1 keeps only device -1 events, and any other
        // type folds every device into -1 so that all buttons act on the gaze pointer.
        if (mService.mInteractionMode == 2) {
            if (mService.mGazeTriggerType == 1) {
                if (deviceIndex != -1) {
                    return;
                }
            } else {
                if (deviceIndex != -1) {
                    deviceIndex = -1;
                }
            }

        }
        // A device with no record has never sent a ray event here, so there is no position to
        // press at.
        MultiTouchEvent event = getMultiTouchEvent(deviceIndex);
        if (event == null) {
            Log.w(TAG, "onButtonEvent() event is null! deviceIndex = " + deviceIndex + " mMultiTouchEvents.size() = " + mMultiTouchEvents.size());

            Iterator<MultiTouchEvent> iterator = mMultiTouchEvents.iterator();
            while (iterator.hasNext()) {
                MultiTouchEvent e = iterator.next();
                Log.w(TAG, "onButtonEvent() event is null! e = " + e);
            }
            return;
        } else if (event.mPointerCoord.x == -1 || event.mPointerCoord.y == -1) {
            Log.d(TAG, "onButtonEvent() invalid x,y");

            // The deprecated listener gets enum values, and only when both the converted event
            // type and the input id map to known constants. The newer listener gets the raw ints.
            if (mOnOutOfBoundButtonEventListener != null) {
                int newEventType = VREventType.getNewEventType(eventType);
                if (VREventType.contains(newEventType) && VRInputId.contains(inputId)) {
                    VREventType vrEventType = VREventType.intToEnum(newEventType);
                    VRInputId vrInputId = VRInputId.intToEnum(inputId);

                    mOnOutOfBoundButtonEventListener.onOutOfBoundButtonEvent(vrEventType, vrInputId, deviceIndex);
                }
            }

            if (mOnOutOfBoundListener != null) {
                mOnOutOfBoundListener.onOutOfBoundListener(eventType, inputId, deviceIndex);
            }
        }

        if (isButtonRepeatedly(eventType, inputId, deviceIndex)) {
            Log.d(TAG, "onButtonEvent() filter event inputId = " + inputId + ", due to repeat in 50ms.");
            return;
        }

        // The time is recorded only for events that pass the filter, so a stream of repeats cannot
        // keep pushing the 100 ms window forward.
        mLastButtonEventTime = System.nanoTime();
        mLastInputId = inputId;
        mLastEventType = eventType;
        mLastDeviceIndex = deviceIndex;

        int triggerIdFlags = (mUserSetTriggerIdFlags != 0) ? mUserSetTriggerIdFlags : mDefaultTriggerIdFlags;

        Log.d(TAG, "onButtonEvent() mServiceName = " + mService.mServiceName
                + " eventType = " + eventType
                + " inputId = " + inputId
                + " triggerIdFlags = " + Integer.toString(triggerIdFlags, 2)
                + " mViewX = " + event.mPointerCoord.x
                + " mViewY = " + event.mPointerCoord.y);

        ViewGroup vg = (ViewGroup)mOverlayView;

        try {
            // Events for input ids outside the trigger set skip touch dispatch but can still reach
            // onRayClick below.
            if (VRTypes.containInputIdFlag(triggerIdFlags, inputId)) {
                switch (eventType) {
                    case 3000:
                        event.mButtonPressed = true;
                        event.mAction =  MotionEvent.ACTION_DOWN;
                        dispatchMultiTouchEvent(event, vg);
                        break;
                    case 3001:
                        // The up is sent while mButtonPressed is still true so the count includes
                        // this pointer. With two held pointers and id 1, this yields
                        // ACTION_POINTER_UP + (1 << 8) = 0x106.
                        event.mAction =  MotionEvent.ACTION_UP;
                        dispatchMultiTouchEvent(event, vg);

                        event.mPointerProperty.id = -1;//Clear valid id which save in pointer property
                        event.mButtonPressed = false;

                        // Releasing outside the view is followed by a ray event at (-1, -1). Since
                        // the button is no longer held, that ray event produces a hover exit and
                        // clears focus.
                        if (event.mPointerCoord.x < 0 || event.mPointerCoord.y < 0) {
                            onRayEvent(getOverlayId(), -1, -1, event.getDeviceIndex());
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "onButtonEvent() e = " + e);
        }

        // mHitViewMap holds the latest hit view of each device that sent a ray event.
        View hitView = mHitViewMap.get(deviceIndex);
        // Only the listener whose view equals this device's last hit view gets onRayClick, and
        // only for event types and input ids that map to known enum values.
        Iterator<Map.Entry<View, OnRayEventListener>> iterator = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = iterator.next();
            View view = entry.getKey();
            if (view == hitView) {
                OnRayEventListener listener = entry.getValue();
                try {
                    if (listener != null) {
                        if (VREventType.contains(eventType) && VRInputId.contains(inputId)) {
                            listener.onRayClick(view, VREventType.intToEnum(eventType), VRInputId.intToEnum(inputId));
                        }
                    }

                } catch (Exception e) {
                    // A listener that throws is removed from the map and is not called again.
                    iterator.remove();
                    Log.d(TAG, "onButtonEvent() e = " + e);
                }
            }
        }

    }

    /**
     * Accepts a ray hit for this overlay, or for any overlay when overlayId is -1. It updates the
     * device's pointer and sends hover or move events. It then updates the hit view, the gaze
     * timer and the ray listeners.
     */
    @Override
    protected synchronized void onRayEvent(int overlayId, float x, float y, int deviceIndex) {
        if (overlayId != -1 && getOverlayId() != overlayId) {
            return;
        }
        if (mOverlayView == null) {
            return;
        }

        ViewGroup vg = (ViewGroup)mOverlayView;

        // Calculates UI interaction
        float viewX = -1;
        // -1 stays -1 as the "no position" marker; other values are fractions of the measured
        // size, with y measured from the bottom.
        float viewY = -1;
        mRayX = x;
        mRayY = y;

        if (x != -1) {
            viewX = vg.getMeasuredWidth() * x;
        }
        if (y != -1) {
            // The y axis is flipped: with height 500 and y = 0.8, viewY = 500 - 400 = 100.
            // Likewise, width 1000 and x = 0.25 give viewX = 250.
            viewY = vg.getMeasuredHeight() - (vg.getMeasuredHeight() * y);
        }
        mViewX = viewX;
        mViewY = viewY;
        MultiTouchEvent event = getMultiTouchEvent(deviceIndex);
        if (event != null) {
            event.mPointerCoord.x = viewX;
            event.mPointerCoord.y = viewY;
        } else {
            // Only device indexes of -1 or more get a new record, so the focus value -2 never
            // creates one.
            if (deviceIndex >= -1) {
                mMultiTouchEvents.add(new MultiTouchEvent(viewX, viewY, deviceIndex));
                event = getMultiTouchEvent(deviceIndex);
            }
        }

        if (event == null) {
            Log.w(TAG, "onRayEvent() cannot find deviceIndex = " + deviceIndex);
            return;
        }

        // Only when both coordinates are -1 does the pointer count as out of bounds; a single -1
        // is still treated as inside.
        event.mIsOutOfBoundary = false;
        if (x == -1 && y == -1) {
            event.mIsOutOfBoundary = true;
        }

        vg.setEnabled(true);

        // A pointer that is not pressed moves through hover states: enter on its first in-bounds
        // ray, exit once it leaves, and move in between. A pressed pointer sends a touch move,
        // even when it is out of bounds.
        if (!event.mButtonPressed) {
            if (!event.mIsOutOfBoundary && event.mHoverFirstEnter) {
                event.mAction = MotionEvent.ACTION_HOVER_ENTER;
                event.mHoverFirstEnter = false;
                mFocusDeviceIndex = deviceIndex;
            } else if (event.mIsOutOfBoundary) {
                event.mAction = MotionEvent.ACTION_HOVER_EXIT;
                event.mHoverFirstEnter = true;
                mFocusDeviceIndex = -2;
            } else {
                event.mAction = MotionEvent.ACTION_HOVER_MOVE;
            }
            dispatchGenericMotionEvent(event.mAction, event.mPointerCoord.x, event.mPointerCoord.y, vg);
        } else {
            event.mAction = MotionEvent.ACTION_MOVE;
            dispatchMultiTouchEvent(event, vg);
        }

        // The hit view is recomputed after dispatch, so it reflects the hover event just
        // delivered. It is also stored per device for onButtonEvent.
        mPreHitView = mHitView;
        mHitView = getHoverView(vg);
        if(mHitView != null)
            Log.d(TAG, "onRayEvent() mServiceName = " + mService.mServiceName + " x = " + x + " y = " + y + " mHitView = " + mHitView);

        // Each device keeps its own latest hit view.
        mHitViewMap.put(deviceIndex,mHitView);

        // The gaze timer runs only for device -1 over a hit view, and not with gaze trigger type
        // 2. Moving to a different view stops the timer and starts it again, so dwell time counts
        // from when the pointer entered the current view.
        if (mHitView != null &&
                ((deviceIndex == -1 && mService.mGazeTriggerType != 2))) {
            if (mHitView != mPreHitView) {
                if (mGaze.isTimerStart()) {
                    mGaze.stopTimer();
                }
            }

            if (false == mGaze.isTimerStart()) {
                mGaze.startTimer();
            }
        } else if (mPreHitView != null) {
            if (mGaze.isTimerStart()) {
                mGaze.stopTimer();
            }
        }

        // onRayIn and onRayHover go to the hit view's listener on every ray event, not only on
        // entry. onRayOut goes to the previous view only when it differs from the current one. A
        // listener that throws is removed.
        Iterator<Map.Entry<View, OnRayEventListener>> iterator = overlayOnRayEventListenerMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<View, OnRayEventListener> entry = iterator.next();
            View view = entry.getKey();
            OnRayEventListener listener = entry.getValue();
            try {
                if (listener != null) {
                    if (view == mHitView) {
                        listener.onRayIn(view);
                        listener.onRayHover(view, viewX, viewY);
                    } else if (view == mPreHitView) {
                        listener.onRayOut(view);
                    }
                }
            } catch (Exception e) {
                iterator.remove();
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }


    /**
     * Returns OverlayUnavailable when there is no service; otherwise returns whatever the service
     * returns for sending the view's bitmap.
     */
    @Override
    protected VROverlayError sendOverlayView(View overlayView) {
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if (null == mService) {
            return ret;
        }

        ret = mService.sendViewBitmap(overlayView, getOverlayId());
        return ret;
    }

    /**
     * Needs exactly seven values, and each of the first four must be within [-1, 1]; the last
     * three are not checked. A RemoteException leaves the result as OverlayUnavailable.
     */
    public VROverlayError setOverlayPose(double[] poses) {
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable() == false) {
            return ret;
        }

        if (poses.length != 7) {
            return VROverlayError.InvalidParameter;
        }

        for (int i = 0; i < 4; ++i) {
            double nValue = poses[i];
            if (nValue < -1 || nValue > 1) {
                return VROverlayError.InvalidParameter;
            }
        }
        try {
            ret = mServiceManager.setOverlayPose(overlayId, poses);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }

        return ret;
    }

    /**
     * Set overlay position according to World coordinate.
     * @see VROverlay
     */
    public VROverlayError setOverlayAbsolutePosition(double[] poses) {
        // Passes the array on without checking it; a RemoteException is logged and gives
        // OverlayUnavailable.
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable() == false) {
            return ret;
        }

        try {
            ret = mServiceManager.setOverlayAbsolutePosition(overlayId, poses);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }
        return ret;
    }

    /**
     * Set overlay position according to HMD axis
     * @see VROverlay
     */
    public VROverlayError setOverlayFixedPosition(double[] poses) {
        // Passes the array on without checking it; a RemoteException is logged and gives
        // OverlayUnavailable.
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable() == false) {
            return ret;
        }

        try {
            ret = mServiceManager.setOverlayFixedPosition(overlayId, poses);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayFixedPosition() e = " + e);
        }
        return ret;
    }

    /**
     * Hide overlay
     * @see VROverlay
     */
    public synchronized VROverlayError hideOverlay() {
        // Local state is reset even when the remote hide throws. Setting mShown to false makes
        // onButtonEvent ignore buttons until the next show.
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");
        if(isOverlayAvailable() == false) {
            return ret;
        }

        try {
            ret = mServiceManager.hideOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }
        // Detaching the root, keeping the pointer records but resetting them, and clearing the hit
        // views together leave every device starting again with a hover enter.
        removeOverlayView(mOverlayViewRoot);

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
        return ret;
    }

    /**
     * Show overlay with the given view.
     * @see VROverlay
     */
    public synchronized VROverlayError showOverlay(View overlayView) {
        // Shows the view: it replaces the root's contents on the UI thread, sends the size to the
        // activity callback, shows the overlay remotely if it is not already visible, and replays
        // the last ray so hover state is rebuilt.
        VROverlayError ret = VROverlayError.None;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if(isOverlayAvailable() == false) {
            return VROverlayError.OverlayUnavailable;
        }
        if (overlayView == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        // Stored before the UI-thread runnable because the runnable reads this field.
        mOverlayView = overlayView;

        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                mOverlayViewRoot.removeAllViews();

                // The view is detached from any current parent first, because Android throws if a
                // view that already has a parent is added again.
                if (null != mOverlayView.getParent()) {
                    ((ViewGroup)mOverlayView.getParent()).removeView(mOverlayView);
                }

                mOverlayViewRoot.addView(mOverlayView);

                // Measuring with UNSPECIFIED lets the root take its natural size; the width and
                // height sent below come from this measurement.
                mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                addOverlayView(mOverlayViewRoot);
            }
        });


        // A positive ratio set on the overlay wins; otherwise the size is measured pixels over
        // 1440, so a width of 720 px gives 0.5.
        float w = (mWidthRatio > 0) ?
                mWidthRatio : (mOverlayViewRoot.getMeasuredWidth() / 1440.0f);
        float h = (mHeightRatio > 0) ?
                mHeightRatio : (mOverlayViewRoot.getMeasuredHeight() / 1440.0f);
        try {
            IVROverlayActivityCallback activityCallback = mServiceManager.getActivityCallback();
            if (null != activityCallback) {
                activityCallback.setOverlayWidth(overlayId, w);
                activityCallback.setOverlayHeight(overlayId, h);
                activityCallback.setOverlaySurfaceSize(overlayId, mOverlayViewRoot.getMeasuredWidth(), mOverlayViewRoot.getMeasuredHeight());
            }

        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay() e = " + e);
        }

        // Only an overlay not yet shown is shown remotely, and the pre-draw listener is called
        // directly so the content goes out at once.
        if (isOverlayShow() == false) {
            try {
                ret = mServiceManager.showOverlay(overlayId);
                mOverlayPreDrawListener.onPreDraw();
            } catch (RemoteException e) {
                Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
            }
        }

        mShown = true;
        mHitView = null;
        mHitViewMap.clear();
        // Replays the last ray for the focused device. When focus is -2 and that device has no
        // record, onRayEvent logs a warning and returns.
        onRayEvent(overlayId, mRayX, mRayY, mFocusDeviceIndex);

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");

        return ret;
    }

    /**
     * Sends 0 whenever the gaze timer has stopped, so a late progress value does not show a partly
     * filled gaze indicator. Remote failures are ignored.
     */
    private void sendGazePercentage(int percentage) {
        try {
            IVROverlayActivityCallback activityCallback = mServiceManager.getActivityCallback();
            if (null != activityCallback) {
                if (mGaze.isTimerStart()) {
                    activityCallback.setGazePercentage(percentage);
                } else {
                    if (percentage != 0) {
                        Log.d(TAG, "But VRGaze(mGaze) is stopped. So send zero CP:" + percentage);
                    }
                    activityCallback.setGazePercentage(0);
                }
            }
        } catch (RemoteException ex) {

        }
    }

    /**
     * Set input type for overlay
     * @deprecated use {@link #setOverlayInputFlags(int)} instead.
     *
     * @see VROverlay
     */
    @Deprecated
    public VROverlayError setOverlayInputType(VRInputId id) {
        // Replaces the whole trigger set with the flag of one input id. System and null are
        // rejected.
        VROverlayError ret = VROverlayError.None;
        if (id == VRInputId.System) {
            return VROverlayError.InvalidParameter;
        }
        if (id != null) {
            mUserSetTriggerIdFlags = VRInputId.getInputIdFlag(id);
            Log.i(TAG, "setOverlayInputType() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags );
        } else {
            ret = VROverlayError.InvalidParameter;
        }
        return ret;
    }

    /**
     * Set a set of input that overlay listens.
     * @param id flags of input ids combination {@link VRInputId}
     */
    public VROverlayError setOverlayInputFlags(int id) {
        // Accepts 1 to 1023, so only the ten low flag bits can be set. For example, 1024 or 0 is
        // rejected. Because 0 is refused, once user flags are set this method cannot bring back
        // the default flags.
        VROverlayError ret = VROverlayError.None;
        if (id > 1023 || id <= 0) {
            Log.i(TAG, "setOverlayInputFlags() InvalidParameter");
            return VROverlayError.InvalidParameter;
        }
        else {
            mUserSetTriggerIdFlags = id;
            Log.i(TAG, "setOverlayInputFlags() mUserSetTriggerIdFlags = " + mUserSetTriggerIdFlags );
        }
        return ret;
    }

    /**
     * Set alpha channel of the background window.
     * @param alpha value of alpha channel, range from 0.0(transparent) - 1.0(opaque)
     */
    public VROverlayError setShadowAlpha(float alpha) {
        VROverlayError ret = VROverlayError.OverlayUnavailable;
        if(isOverlayAvailable() == false) {
            return ret;
        }

        // Both ends of the range are allowed: 0 and 1.0 pass.
        if (alpha < 0f || alpha > 1.0f) {
            return VROverlayError.InvalidParameter;
        } else {
            try {
                ret = mServiceManager.setShadowAlpha(alpha);
            } catch (RemoteException e) {
                Log.d(TAG, "setShadowAlpha() e = " + e);
            }
        }

        return ret;
    }

    /**
     * Used only for log text. Any other action, including the pointer-down and pointer-up codes
     * built for multi-touch, is shown as "Unknown".
     */
    private String getActionName(int action) {
        String actionName = "Unknown";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                actionName = "ACTION_HOVER_ENTER";
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                actionName = "ACTION_HOVER_EXIT";
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                actionName = "ACTION_HOVER_MOVE";
                break;
            default:
                break;
        }
        return actionName;
    }

}
