package com.htc.vr.sdk;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Audio of the VR activity: its volume keys control the media stream. The keys themselves go on
 * through normal dispatch, which changes the volume.
 */
public class VRAudioManager {
    private static final String TAG = "VRAudioManager";

    private Activity mOwner;

    public VRAudioManager(Activity owner) {
        mOwner = owner;
    }

    public void onCreate(Bundle savedInstanceState) {
        mOwner.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * Returns false: the key is left to normal dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.d(TAG, "dispatchKeyEvent() volume key " + event);
        }
        return false;
    }
}
