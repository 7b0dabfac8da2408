package com.htc.vr.sdk.overlay;

/**
 * The pixel format of an overlay, held by VROverlayParams.
 */
public class VROverlayFormat {
}
