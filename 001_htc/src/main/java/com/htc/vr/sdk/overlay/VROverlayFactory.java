/*
 * Builds the overlay subclass that matches the numeric type code in the params, sharing the
 * service manager and service with it. Missing params, a code outside the six handled ones, or a
 * null met while reading the type all yield null, so callers must check the result.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

class VROverlayFactory{

    private static final String TAG = "VROverlayFactory";

    public static VROverlay getOverlay(VROverlayParams params, IVROverlayServiceManager serviceManager,
                                       VROverlayService service){

        if (params == null){
            Log.d(TAG,"getOverlay() params is null, please specify overlay type");
            return null;
        }
        Log.d(TAG, "getOverlay() serviceManager = " + serviceManager);
        try {
            switch (params.getVROverlayType().getType()) {
                case 2:
                    return new VRCustomizeOverlay(serviceManager, service,params);
                case 5:
                    return new VRSystemDialogOverlay(serviceManager, service,params);
                case 6:
                    return new VRKeyboardOverlay(serviceManager, service,params);
                case 7:
                    return new VRStressTestOverlay(serviceManager, service,params);
                case 9:
                    return new VRBinaryCompatibilityOverlay(serviceManager, service,params);
                case 10:
                    return new VRCameraOverlay(serviceManager, service,params);
                default:
                    return null;
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "getOverlay() e = " + e + " message = " + e.getMessage());
            return null;
        }
    }
}
