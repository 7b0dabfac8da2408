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
     * Held per instance. After setError, getError returns
     * RequestFailed on this position only.
     */
    private VROverlayError overlayError = VROverlayError.None;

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
