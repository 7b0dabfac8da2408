/*
 * Round-trips device and display data through the Bundle helpers and, for controller info, through
 * a Parcel as well, checking that equal values come back.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.Parcel
import com.htc.vr.Device
import com.htc.vr.DisplayConfigure
import com.htc.vr.InputDevice
import com.htc.vr.Quaternion
import com.htc.vr.ScreenValue
import com.htc.vr.Vector3
import com.htc.vr.core.device.fromBundle
import com.htc.vr.core.device.toBundle
import com.htc.vr.ext.fromBundle
import com.htc.vr.ext.toBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BundleHelperTest {
    /** What a Binder call does to a Bundle on its way to the other process. */
    private fun Bundle.acrossParcel(): Bundle {
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(this)
            // Writing leaves the position at the end, so it is rewound to 0 before reading;
            // recycle in finally returns the parcel even if reading throws.
            parcel.setDataPosition(0)
            return parcel.readBundle(javaClass.classLoader)!!
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun controllerInfoComesBackWhole() {
        val info = ControllerInfo(
            Device.Type.Right,
            InputDevice.Information(mutableMapOf(InputDevice.Action.Click to setOf(InputDevice.Type.Trigger, InputDevice.Type.A))),
            ControllerModelInfo(Vector3(0f, 0.1f, -0.2f), Quaternion(0f, 0.7071f, 0f, 0.7071f), "right.fbx", null)
        )
        assertEquals(info, ControllerInfo.fromBundle(info.toBundle().acrossParcel()))
    }

    @Test
    fun aNullFieldComesBackNullNotDefault() {
        val back = DisplayConfigure.fromBundle(DisplayConfigure(renderParams = null, extras = "gLeftFrustum_Left=-1").toBundle())
        assertNull(back.renderParams)
        // A field left at its default keeps that default, while renderParams set to null stays
        // null rather than taking one.
        assertEquals(ScreenValue(), back.screenValue)
        assertEquals("gLeftFrustum_Left=-1", back.extras)
    }
}
