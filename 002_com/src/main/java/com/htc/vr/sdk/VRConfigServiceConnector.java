package com.htc.vr.sdk;

import android.os.Bundle;
import android.util.Log;

/**
 * Connector that holds the server's config for the platform. The config bundle is loaded once,
 * when the VR environment is verified, and replaced on each config change.
 */
public class VRConfigServiceConnector extends VRBaseServiceConnector {
    private static final String TAG = VRConfigServiceConnector.class.getSimpleName();

    public VRConfigServiceConnector(VRActivityDecorator decorator) {
        mDecorator = decorator;
    }

    /**
     * The config bundle the overlays are set up with, or null while none is loaded.
     */
    public Bundle getOverlayAttribute() {
        Log.d(TAG, "getOverlayAttribute() bundle = " + mBundle);
        return mBundle;
    }
}
