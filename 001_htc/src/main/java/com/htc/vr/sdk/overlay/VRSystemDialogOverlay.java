/*
 * Adds no behaviour to VROverlay: the package-private constructor passes the service manager,
 * service and params to the base class and logs one debug line.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

public class VRSystemDialogOverlay extends VROverlay {
    private final String TAG = "VRSystemDialogOverlay";
    VRSystemDialogOverlay(IVROverlayServiceManager iVROverlayServiceManager,
                        VROverlayService vrOverlayService,
                        VROverlayParams vrOverlayParams) {
       super(iVROverlayServiceManager, vrOverlayService, vrOverlayParams);
        Log.d(TAG, "VRSystemDialogOverlay()");
    }

}
