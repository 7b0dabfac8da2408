package com.htc.vr.sdk.frontend;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

/**
 * Dims the phone screen of the VR activity while it has focus and dimming is asked for, and gives
 * the screen back its own brightness otherwise.
 */
public class ClientEnvironmentChecker {
    private static final String TAG = "ClientEnvChecker";

    private final Activity mOwner;
    private boolean mDimScreen = false;
    private boolean mFocused = false;

    public ClientEnvironmentChecker(Activity owner) {
        mOwner = owner;
    }

    public void setDimScreen(boolean dim) {
        mDimScreen = dim;
        update();
    }

    public void setFocused(boolean focused) {
        mFocused = focused;
        update();
    }

    private void update() {
        if (mOwner.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams lp = mOwner.getWindow().getAttributes();
        lp.screenBrightness = (mDimScreen && mFocused)
                ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF
                : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        Log.d(TAG, "update() dim = " + mDimScreen + " focused = " + mFocused);
        mOwner.getWindow().setAttributes(lp);
    }
}
