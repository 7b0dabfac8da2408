/*
 * Declares a closeable controller handle that exposes its type, model info, battery, input and
 * haptics, plus a listener that is handed the controller when it becomes available or unavailable.
 */
package com.htc.vr.client

import com.htc.vr.Battery
import com.htc.vr.Device
import com.htc.vr.InputDevice
import com.htc.vr.MotionTracking
import com.htc.vr.core.ControllerModelInfo

interface IVRController: AutoCloseable {
    interface OnAvailableListener {
        fun onAvailable(controller: IVRController)
        fun onUnavailable(controller: IVRController)
    }

    val type: Device.Type
    val modelInfo: ControllerModelInfo

    fun getMotionTracking(motionTracking: MotionTracking): Boolean

    val battery: Battery

    val input: InputDevice

    fun applyHaptic(duration: Long, frequency: Float, amplitude: Float)

    fun stopHaptic()

    fun finish()
}
