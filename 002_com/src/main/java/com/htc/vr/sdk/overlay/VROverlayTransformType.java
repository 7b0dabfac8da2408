package com.htc.vr.sdk.overlay;

/**
 * How an overlay is placed: 1 absolute, 2 fixed to a tracked device, else none.
 */
public enum VROverlayTransformType {
    None,
    Absolute,
    Fixed;

    /**
     * Like VROverlayPosition, one error shared by every use of the value.
     */
    private VROverlayError overlayError = VROverlayError.None;

    void setError() {
        overlayError = VROverlayError.RequestFailed;
    }

    /**
     * To get error
     * @return Error
     */
    public VROverlayError getError() {
        return overlayError;
    }
}
