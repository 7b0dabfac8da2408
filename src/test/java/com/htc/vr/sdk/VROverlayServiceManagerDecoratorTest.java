/*
 * Checks that the callback VROverlayServiceManagerDecorator hands to the overlay service manager
 * turns overlay calls into platform calls and answers with a VROverlayError. setUp creates the
 * decorator on a started activity and takes its private callback by reflection; the tests then
 * call that callback as the overlay service would: showing, hiding and colouring an overlay,
 * refusing pose actions before the client is ready, and reporting bad parameters or a missing
 * overlay.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.VROverlayError;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class VROverlayServiceManagerDecoratorTest {
    private VROverlayServiceManagerDecorator decorator;
    private IVROverlayActivityCallback callback;

    /**
     * Loaded once for the class, before any test makes a platform call.
     */
    @BeforeClass
    public static void loadNatives() {
        // As VRActivityDelegate does before any platform call.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_runtime");
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made with null; onCreate then ties it to the activity.
        decorator = new VROverlayServiceManagerDecorator(null);
        decorator.onCreate(activity, null);
        // The callback the decorator hands to the overlay service manager on registerCallback.
        Field field = VROverlayServiceManagerDecorator.class.getDeclaredField("mOverlayActivityCallback");
        field.setAccessible(true);
        callback = (IVROverlayActivityCallback) field.get(decorator);
    }

    @Test
    public void overlayCallsBecomePlatformCalls() throws Exception {
        // The overlay made for type 2; its id is used by each call that follows.
        int id = callback.genOverlay(2);
        assertEquals(VROverlayError.None, callback.showOverlay(id));
        assertEquals(VROverlayError.None, callback.hideOverlay(id));
        // Its blend colour is white until one is set.
        assertArrayEquals(new float[] {1, 1, 1}, callback.getBlendOverlayColor(id), 0);
        assertEquals(VROverlayError.None, callback.setBlendOverlayColor(id, 0.25f, 0.5f, 0.75f));
        // A blend colour that is set is read back as the same three components.
        assertArrayEquals(new float[] {0.25f, 0.5f, 0.75f}, callback.getBlendOverlayColor(id), 0);
    }

    @Test
    public void surfacePosesBeforeTheClientIsReadyAreRefused() throws Exception {
        // Both pose actions come before triggerClientReady has made the overlay surfaces.
        for (int action : new int[] {2, 7}) {
            Bundle data = new Bundle();
            data.putInt("action", action);
            data.putInt("id", 1);
            data.putFloatArray("data", new float[7]);
            assertEquals(VROverlayError.RequestFailed, callback.setParameter(data));
        }
    }

    @Test
    public void errorsComeBackAsVROverlayError() throws Exception {
        // A bundle with no action is refused as an invalid parameter.
        assertEquals(VROverlayError.InvalidParameter, callback.setParameter(new Bundle()));
        // Drawing a null bitmap gives OverlayUnavailable, and after onDestroy so does a real 4 by
        // 4 bitmap.
        assertEquals(VROverlayError.OverlayUnavailable, callback.drawBitmapToVRActivity(1, null));

        decorator.onDestroy();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertEquals(VROverlayError.OverlayUnavailable, callback.drawBitmapToVRActivity(1, bitmap));
    }
}
