/*
 * Generates an overlay that, once the base class has built or rebuilt it, is pinned at the fixed
 * position (0, 0, -1) and shown through the service manager. showOverlay attaches the caller's
 * view under the overlay root only on its first call, then sends the root as a bitmap.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRStressTestOverlay extends VRCustomizeOverlay {
    private final String TAG = "VRStressTestOverlay";

    VRStressTestOverlay(IVROverlayServiceManager serviceManager,
                        VROverlayService vrOverlayService,
                        VROverlayParams vrOverlayParams) {
        super(serviceManager, vrOverlayService, vrOverlayParams);
    }

    protected boolean genOverlay() {
        boolean result = super.genOverlay();

        // If the base generation fails or no service manager exists, it stops here and the overlay
        // is never positioned or shown.
        if (!result) {return result;}
        if (mServiceManager == null) {return false;}

        try{
            // The fixed position is set before the overlay is shown, so it appears at that spot.
            double [] position = {0.0, 0.0, -1.0};
            mServiceManager.setOverlayFixedPosition(overlayId, position);
            mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "genOverlay() e = " + e);
            return false;
        }
        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);

        return true;
    }

    protected boolean regenOverlay(int previousId) {
        // Mirrors genOverlay for the new overlayId produced by the base regeneration from
        // previousId.
        boolean result = super.regenOverlay(previousId);
        if (!result) {return result;}

        if (mServiceManager == null) {return false;}

        try {
            double [] position = {0.0, 0.0, -1.0};
            mServiceManager.setOverlayFixedPosition(overlayId, position);
            mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "regenOverlay() e = " + e);
            return false;
        }

        Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
        return true;
    }


    @Override
    public VROverlayError showOverlay(final View v) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }

        // Only the first view passed is kept; later calls ignore v and resend the view already
        // attached.
        if(mOverlayView == null) {
            Log.d(TAG, "showOverlay() mOverlayView =  " + mOverlayView);
            mOverlayView = v;
            mService.runOnUiThreadSync(new Runnable() {
                @Override
                public void run() {
                    mOverlayViewRoot.removeAllViews();
                    // A view that still has a parent cannot be added to another ViewGroup, so it
                    // is detached first.
                    if(mOverlayView.getParent() != null) {
                        ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                    }

                    mOverlayViewRoot.addView(mOverlayView);
                }
            });
        }

        // The outcome of sending the bitmap becomes the return value.
        error = mService.sendViewBitmap(mOverlayViewRoot, getOverlayId());
        Log.d(TAG, "showOverlay() error =  " + error);

        return error;

    }
}
