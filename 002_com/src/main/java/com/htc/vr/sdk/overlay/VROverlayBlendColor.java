/*
 * Holds a red, green and blue blend color for an overlay, together with an error status.
 * Package-private setters fill in the channels, and setError marks the status RequestFailed. Code
 * outside the package can only read these values.
 */
package com.htc.vr.sdk.overlay;

/**
 * This class represents the blend color of an overlay.
 */
public class VROverlayBlendColor {
    private float red = 0;
    private float green = 0;
    private float blue = 0;
    private VROverlayError overlayError = VROverlayError.None;

    void setRed(float red) {
        this.red = red;
    }

    void setGreen(float green) {
        this.green = green;
    }

    void setBlue(float blue) {
        this.blue = blue;
    }

    void setError() {
        overlayError = VROverlayError.RequestFailed;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }

    /**
     * To get error
     * @return Error
     */
    public VROverlayError getError() {
        return overlayError;
    }
}
