/*
 * Wraps an IVRController and forwards every call to base, except that motion tracking is withheld
 * while FocusControl.overlayShown is set.
 */
package com.htc.vr.client

import com.htc.vr.Battery
import com.htc.vr.Device
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.core.ControllerModelInfo

class VRControllerFocus(val base: IVRController) : IVRController {
    override fun getMotionTracking(motionTracking: MotionTracking): Boolean {
        // While the overlay flag is true, returns false without asking base, so motionTracking is
        // left as the caller passed it.
        if (FocusControl.overlayShown){
            return false
        }
        return base.getMotionTracking(motionTracking)
    }

    override fun applyHaptic(duration: Long, frequency: Float, amplitude: Float) {
        base.applyHaptic(duration, frequency, amplitude)
    }

    override fun close() {
        base.close()
    }

    override fun finish() {
        base.finish()
    }

    override val battery: Battery
        get() = base.battery
    override val input: InputDevice
        get() = base.input
    override val modelInfo: ControllerModelInfo
        get() = base.modelInfo
    override val type: Device.Type
        get() = base.type

    override fun stopHaptic() {
        base.stopHaptic()
    }
}
