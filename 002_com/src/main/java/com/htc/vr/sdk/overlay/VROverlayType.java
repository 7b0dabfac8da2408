package com.htc.vr.sdk.overlay;

/**
 * The overlay type a service asks for, e.g. 2 customize or 5 system dialog (see VROverlayFactory).
 */
public class VROverlayType {
    private int type = 0;

    /**
     * Type 0, which VROverlayFactory maps to no overlay.
     */
    public VROverlayType() {
    }

    public VROverlayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
