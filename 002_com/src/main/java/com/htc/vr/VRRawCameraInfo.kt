/*
 * Wraps a list of camera descriptions, null by default rather than empty.
 */
package com.htc.vr

data class VRRawCameraInfo(
    var listOfVRCameraInfo            : List<VRCameraInfo>? = null
){
    companion object
}
