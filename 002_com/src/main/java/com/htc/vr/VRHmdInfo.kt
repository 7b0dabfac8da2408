/*
 * Holds a headset's orientation and position tracking flags, tracking system name and input-device
 * information.
 */
package com.htc.vr

data class VRHmdInfo(
    var orientationTracking: Boolean                    = false,
    var positionTracking   : Boolean                    = false,
    var trackingSystemName : String                     = "",
    var input              : InputDevice.Information    = InputDevice.Information()
){
    companion object
}
