package com.htc.vr.sdk.overlay;

/**
 * The flag bits of an overlay, sent to the client with setOverlayFlags.
 */
public class VROverlayFlags {
    private int flags;

    public VROverlayFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
