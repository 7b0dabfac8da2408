/*
 * Lifecycle hooks that a service connector receives from its hosting VR activity.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.Bundle;

public interface VRServiceConnector {
    void onCreate(Activity activity, Bundle savedInstanceState);
    void onVRActivityResume();
    void onVRActivityPause();
    void onDestroy();
}
