package com.htc.vr.sdk.overlay;

/**
 * This class represents the overlay position.
 */
public class VROverlayPosition {

    /**
     * The X axis.
     */
    public float X = 0;

    /**
     * The Y axis.
     */
    public float Y = 0;

    /**
     * The Z axis.
     */
    public float Z = 0;

    /**
     * Static, so it is shared by every instance. After one setError, getError returns
     * RequestFailed on all positions, and nothing shown resets it.
     */
    private static VROverlayError overlayError = VROverlayError.None;

    void setError(){
        overlayError = VROverlayError.RequestFailed;
    }

    /**
     * To get error
     * @return Error
     * @hide
    */
    public VROverlayError getError(){
        return overlayError;
    }
}
