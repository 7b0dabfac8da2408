/*
 * Overlay subclass that adds no behaviour of its own and hands the service manager, service and
 * params to VROverlay.
 */
package com.htc.vr.sdk.overlay;

/**
 * @hide
 */
public class VRCustomizeOverlay extends VROverlay {

    private final String TAG = "VRCustomizeOverlay";

    VRCustomizeOverlay(IVROverlayServiceManager serviceManager,
                       VROverlayService service, VROverlayParams params) {
        super(serviceManager, service, params);
    }

}
