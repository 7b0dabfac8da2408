/*
 * Overlay variant that, after the parent class creates or recreates the overlay, pins it at a
 * fixed position and asks the service manager to show it. genOverlay and regenOverlay run the same
 * steps in order: the parent result first, then a null check on the service manager, then
 * setOverlayFixedPosition followed by showOverlay, with any RemoteException turning the result
 * into false. showOverlay keeps the given view in mOverlayView before deferring to the parent.
 * serverToClientTest returns OverlayUnavailable without contacting the service.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * @hide
 */
public class VRBinaryCompatibilityOverlay extends VRCustomizeOverlay {

    private final String TAG = "VRStressTestOverlay";

    VRBinaryCompatibilityOverlay(IVROverlayServiceManager serviceManager,
                                 VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
    }

    @Override
    protected boolean genOverlay(){
        //-----Gen Overlay-----
        boolean gen = super.genOverlay();
        // A failed parent step is passed through unchanged, so no remote call is made for an
        // overlay that was not created.
        if(!gen){
            return gen;
        }
        if(mServiceManager == null){
            return false;
        }
        try {
            // The values are x, y and z: centred, and one unit along negative Z.
            double[] position = {0.0f,0.0f,-1.0f};
            mServiceManager.setOverlayFixedPosition(overlayId, position);
            mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "genOverlay() e = " + e);
            return false;
        }
        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
        return true;
    }

    @Override
    protected boolean regenOverlay(int preOverlayId){
        //-----Gen Overlay-----
        boolean gen = super.regenOverlay(preOverlayId);
        if(!gen){
            return gen;
        }
        if(mServiceManager == null){
            return false;
        }
        try {
            double[] position = {0.0f,0.0f,-1.0f};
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
    public VROverlayError showOverlay(View overlayView) {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return error;
        }
        mOverlayView = overlayView;
        return super.showOverlay(overlayView);
    }

    /**
     * @return VROverlayError
     * @hide
     */
    public VROverlayError serverToClientTest(){
        return VROverlayError.OverlayUnavailable;
    }
}
