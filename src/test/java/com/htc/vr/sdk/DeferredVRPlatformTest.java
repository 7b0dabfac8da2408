/*
 * Checks that DeferredVRPlatform queues lifecycle and setup calls made before it has a platform,
 * replays them in their order when execute hands it one, and afterwards passes calls straight
 * through. RecordingPlatform appends each call it gets to calls, and the methods the test does not
 * follow are overridden to do nothing.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeferredVRPlatformTest {
    /**
     * calls belongs to the test instance; the inner RecordingPlatform appends to it.
     */
    private final List<String> calls = new ArrayList<>();

    private class RecordingPlatform extends VRPlatform {
        RecordingPlatform(Activity activity) {
            // Only the activity is passed to VRPlatform's constructor, with null as its second
            // argument.
            super(activity, null);
        }

        @Override public void onCreate(Bundle savedInstanceState) { calls.add("onCreate"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void closeVrActivity() { calls.add("closeVrActivity"); }
        @Override public void setUsingRenderBaseActivity(boolean isRender) { calls.add("render " + isRender); }
        @Override public void setCustomContextSurfaceType(int type) { calls.add("type " + type); }
        @Override public void hookSurface(SurfaceView view) { }
        @Override public void setPresentView(View view) { }
        @Override public void onWindowFocusChanged(boolean hasFocus) { }
        @Override public void onLowMemory() { }
    }

    @Test
    public void replaysQueuedCallsInOrderOnceAPlatformIsGiven() {
        DeferredVRPlatform deferred = new DeferredVRPlatform();
        deferred.setUsingRenderBaseActivity(true);
        deferred.onCreate(null);
        deferred.setCustomContextSurfaceType(1);
        deferred.onResume();
        // Nothing reaches a platform before execute.
        assertTrue(calls.isEmpty());

        deferred.execute(new RecordingPlatform(Robolectric.buildActivity(Activity.class).get()));
        // The replay keeps the order of the calls, setters and lifecycle mixed: render, onCreate,
        // type, onResume.
        assertEquals(Arrays.asList("render true", "onCreate", "type 1", "onResume"), calls);

        deferred.closeVrActivity();
        // Once a platform is given, a call goes straight to it, so it is the last one recorded.
        assertEquals("closeVrActivity", calls.get(calls.size() - 1));
    }
}
