/*
 * Bundles an overlay's type, flags and format, which are fixed by whichever constructor is used;
 * package-level accessors read the flags and format and can replace the flags.
 */
package com.htc.vr.sdk.overlay;

public class VROverlayParams {
    private VROverlayType type;
    private VROverlayFlags mFlags;
    private VROverlayFormat format;


    /**
     * Flags and format stay null here.
     */
    public VROverlayParams() {
        type = new VROverlayType();
    }

    /**
     * Format is never set here, and any type code other than 5 or 2 leaves flags null.
     */
    public VROverlayParams(VROverlayType type) {
        this.type = type;
        // Default flags depend on the overlay type
        if (this.type.getType() == 5) {
            mFlags = new VROverlayFlags(1126400);
        }
        else if (this.type.getType() == 2)
            mFlags = new VROverlayFlags(1);
    }

    public VROverlayParams(VROverlayType type, VROverlayFlags flags) {
        this.type = type;
        this.mFlags = flags;
    }

    VROverlayParams(VROverlayType type, VROverlayFlags flags, VROverlayFormat format) {
        this.type = type;
        this.mFlags = flags;
        this.format = format;
    }

    public VROverlayType getVROverlayType() {
        return this.type;
    }

    VROverlayFlags getVROverlayFlags() {
        return this.mFlags;
    }

    /**
     * Wraps the raw int in a new flags object, replacing the previous one rather than changing it.
     */
    void setVROverlayFlags(int flags) {
        this.mFlags = new VROverlayFlags(flags);
    }

    VROverlayFormat getVROverlayFormat() {
        return this.format;
    }
}
