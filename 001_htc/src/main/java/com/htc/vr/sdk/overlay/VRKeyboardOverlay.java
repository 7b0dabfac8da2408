/*
 * Overlay that shows an app view tree, turns ray positions into hover and focus changes on the
 * views they hit, and lets a gaze dwell act as a trigger press. showOverlay attaches the given
 * view under mOverlayViewRoot on the UI thread, asks the service manager to show the overlay, and
 * then runs the pre-draw listener; sendOverlayView sends the view's bitmap through the service.
 * Lifecycle callbacks add the root view back on resume and remove it on pause and destroy. Ray
 * events from device -1 drive a VRGaze timer: its progress goes to the activity callback, and its
 * trigger becomes a Trigger ButtonUnpressed event.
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
import java.util.Map;

/**
 * @hide
 */
public class VRKeyboardOverlay extends VROverlay {

    private final String TAG = "VRKeyboardOverlay";
    private VRGaze mGaze;

    VRKeyboardOverlay(IVROverlayServiceManager serviceManager,
                      VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
        mGaze = new VRGaze();
        mGaze.setInProgressListener(new VRGaze.InProgressListener() {
            @Override
            public void inProgress(int percentage) {
                sendGazePercentage(percentage);
            }
        });
        mGaze.setOnTriggerListener(new VRGaze.OnTriggerListener() {
            @Override
            public void onTrigger() {
                // The gaze timer calls back on its own thread, so the synthetic button event is
                // handed to mService.runOnUiThreadSync. Its device index of -1 matches the one
                // used for gaze rays.
                mService.runOnUiThreadSync(new Runnable() {
                    @Override
                    public void run() {
                        onButtonEvent(VREventType.ButtonUnpressed.getValue(),
                                        VRInputId.Trigger.getValue(),
                                        -1);
                    }
                });
            }
        });
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
            addOverlayView(mOverlayViewRoot);
        }
    }


    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if (mOverlayViewRoot != null) {
            // Pause and both destroy callbacks remove the root view, so it is not left attached
            // while the overlay is inactive.
            Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if (mOverlayViewRoot != null) {
            Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOverlayViewRoot != null) {
            removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onRayEvent(final int overlayId, final float relativeX, final float relativeY, int deviceIndex) {
        // An id of -1 is accepted for any overlay; otherwise, events for other overlays are
        // ignored.
        if (overlayId != -1 && getOverlayId() != overlayId) {
            return;
        }
        if (mOverlayView == null) {
            return;
        }
        mKeyboardViewX = -1;
        mKeyboardViewY = -1;
        // ray position in view pixels
        float viewX = mOverlayView.getMeasuredWidth() * relativeX;
        float viewY = mOverlayView.getMeasuredHeight() * relativeY;

        mPreHitView = mHitView;
        mHitView = getHitView(viewX, viewY);

        // Each device keeps its own latest hit view.
        mHitViewMap.put(deviceIndex, mHitView);

        if(mHitView != null){
            float buttonsViewLeftPosition = getRelativeLeft(mHitView);
            // The top offset is measured from the overlay's bottom edge. With an overlay height of
            // 600, a view top of 400 and a view height of 100, the offset is 100, so a viewY of
            // 150 lands 50 pixels into the hit view.
            float buttonsViewTopPosition = mOverlayView.getMeasuredHeight() - getRelativeTop(mHitView) - mHitView.getHeight();
            float buttonsViewTouchX = viewX - buttonsViewLeftPosition;
            float buttonsViewTouchY = viewY - buttonsViewTopPosition;
            // When the hit view changes, the old one loses focus and hover, gets a HOVER_EXIT, and
            // a running gaze timer stops. The new view is then not hovered, so the block below
            // restarts the timer and the dwell begins again from 0.
            if(mHitView != mPreHitView) {
                if (mPreHitView != null) {
                    mPreHitView.setFocusable(false);
                    mPreHitView.setFocusableInTouchMode(false);
                    mPreHitView.requestFocus();
                    mPreHitView.setHovered(false);
                    MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1, -1, 0);
                    event.setSource(InputDevice.SOURCE_MOUSE);
                    mPreHitView.dispatchGenericMotionEvent(event);
                }
                if(deviceIndex == -1 && mGaze.isTimerStart()) {
                    mGaze.stopTimer();
                }
            } else {
                // Same view as the last event, so only a HOVER_MOVE is sent, with coordinates
                // local to the view.
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE, buttonsViewTouchX,
                        buttonsViewTouchY, 0);
                event.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(event);
            }
            // Entering a view makes it focusable, focuses it, marks it hovered and sends
            // HOVER_ENTER; for device -1, this is where the gaze dwell starts.
            if (!mHitView.isHovered()) {
                mHitView.setFocusable(true);
                mHitView.setFocusableInTouchMode(true);
                mHitView.requestFocus();
                mHitView.setHovered(true);
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_ENTER,
                        buttonsViewTouchX, buttonsViewTouchY, 0);
                event.setSource(InputDevice.SOURCE_MOUSE);
                mHitView.dispatchGenericMotionEvent(event);
                if(deviceIndex == -1 && !mGaze.isTimerStart()) {
                    mGaze.startTimer();
                }
            }
        } else if(mPreHitView != null) {
            mPreHitView.setFocusable(false);
            mPreHitView.setFocusableInTouchMode(false);
            mPreHitView.requestFocus();
            mPreHitView.setHovered(false);
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_EXIT, -1, -1, 0);
            event.setSource(InputDevice.SOURCE_MOUSE);
            mPreHitView.dispatchGenericMotionEvent(event);
            if(deviceIndex == -1 && mGaze.isTimerStart()) {
                mGaze.stopTimer();
            }
        }
        // Listeners for the hit view get onRayIn and onRayHover on every event, not only on entry,
        // and with overlay-wide coordinates. The previous view's listener gets onRayOut only when
        // that view differs from the hit view. A listener that throws is dropped through the
        // iterator, which keeps the loop valid while removing.
        for (Iterator<Map.Entry<View, OnRayEventListener>> iterator =
             overlayOnRayEventListenerMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<View, OnRayEventListener> entry = iterator.next();
            View key = entry.getKey();
            OnRayEventListener value = entry.getValue();
            if (value == null) {
                continue;
            }
            try {
                if (key == mHitView) {
                    value.onRayIn(key);
                    value.onRayHover(key, viewX, viewY);
                } else if(key == mPreHitView) {
                    value.onRayOut(key);
                }
            }
            catch (Exception e){
                iterator.remove();
                Log.d(TAG, "onRayEvent() e = " + e);
            }
        }
    }

    @Override
    protected VROverlayError sendOverlayView(View rootView) {
        // Without a service, there is nothing to send the bitmap through.
        if (mService == null) {
            return VROverlayError.OverlayUnavailable;
        }
        return mService.sendViewBitmap(rootView, getOverlayId());
    }

    @Override
    public VROverlayError setOverlayAbsolutePosition(double[] position){
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }
        // A RemoteException is only logged, leaving OverlayUnavailable as the result.
        try {
            error = mServiceManager.setOverlayAbsolutePosition(overlayId, position);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }
        return error;
    }

    @Override
    public VROverlayError hideOverlay() {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return error;
        }
        try {
            error = mServiceManager.hideOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }
        // The root view is removed even when the remote hide fails.
        removeOverlayView(mOverlayViewRoot);
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        return error;
    }

    @Override
    public VROverlayError showOverlay(View rootView) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return VROverlayError.OverlayUnavailable;
        }
        if (rootView == null){
            return VROverlayError.InvalidParameter;
        }
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") " +
              "mService.mServiceName = " + mService.mServiceName);
        mOverlayView = rootView;
        // View tree changes run on the UI thread. The view is detached from any earlier parent
        // first, because addView refuses a child that already has one.
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
              mOverlayViewRoot.removeAllViews();
              if (mOverlayView.getParent() != null) {
                   ((ViewGroup)mOverlayView.getParent()).removeView(mOverlayView);
              }
              mOverlayViewRoot.addView(mOverlayView);
              addOverlayView(mOverlayViewRoot);
             }
         });

        try {
           // A remote failure is logged and OverlayUnavailable is returned, but the pre-draw
           // listener still runs afterwards.
           error = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
        }
        mOverlayPreDrawListener.onPreDraw();
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return error;
    }

    /**
     * Called from the gaze timer thread with values from 0 to 100; a missing callback or a
     * RemoteException drops the update silently.
     */
    private void sendGazePercentage(int percentage){
        try {
            IVROverlayActivityCallback activityCallback =
                    mServiceManager.getActivityCallback();
            if(activityCallback != null) {
                activityCallback.setGazePercentage(percentage);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * send keyboard view key code to the registered keyboard listeners
     * @param primaryCode key code
     * @param keyCodes keys
     * @hide
     */
    public VROverlayError sendKeyboardViewKeyCode(int primaryCode, int[] keyCodes) {
        // Every listener gets the same key codes, whatever view it was registered for. Listeners
        // that throw are removed, and the result is always None.
        for (Iterator<Map.Entry<View, OnKeyboardEventListener>> iterator =
             overlayOnKeyboardEventListenerMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<View, OnKeyboardEventListener> entry = iterator.next();
            OnKeyboardEventListener value = entry.getValue();
            if (value == null) {
                continue;
            }
            try {
                value.onKey(primaryCode, keyCodes);
            }
            catch (Exception e){
                iterator.remove();
                Log.d(TAG, "sendKeyboardViewKeyCode() e = " + e);
            }
        }
        return VROverlayError.None;
    }

}
