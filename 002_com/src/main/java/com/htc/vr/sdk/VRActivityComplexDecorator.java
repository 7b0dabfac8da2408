package com.htc.vr.sdk;

import android.app.Activity;

/**
 * A {@link VRActivityDecorator} that also reports the focus state of the activity to
 * {@link #mEnvironmentChecker}.
 */
public class VRActivityComplexDecorator extends VRActivityDecorator {
    private static final String TAG = "VRCORE CDecorator";

    /**
     * Constructor
     *
     * @param activity the activity this decorator is attached to.
     */
    public VRActivityComplexDecorator(Activity activity) {
        super(activity, true);
    }

    /**
     * Notifies {@link #mEnvironmentChecker} that this Activity is "resumed".
     * This method must be called in Activity's {@link #onResume()}.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Focus follows the lifecycle. It is set true after super.onResume and false after
        // super.onPause, so the checker sees focus only while resumed.
        mEnvironmentChecker.setFocused(true);
    }

    /**
     * Notifies {@link #mEnvironmentChecker} that this Activity is "paused".
     * This method must be called in Activity's {@link #onPause()}.
     */
    @Override
    public void onPause() {
        super.onPause();
        mEnvironmentChecker.setFocused(false);
    }
}
