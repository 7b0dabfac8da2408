package com.htc.vr.core

import com.htc.vr.Device
import com.htc.vr.InputDevice

/**
 * What the controller service reports for one controller; read with ControllerInfo.fromBundle
 * (core/device/ControllerExt.kt).
 */
data class ControllerInfo(
    var type: Device.Type = Device.Type.Left,
    var input: InputDevice.Information = InputDevice.Information(),
    var modelInfo: ControllerModelInfo = ControllerModelInfo()
) {
    companion object
}
