/*
 * Copies quaternion and vector components field by field between the com.htc.vr and com.htc.xr
 * types, keeping the x, y, z, w order in both directions.
 */
package com.htc.vr.ext

import com.htc.vr.Quaternion as VrQuaternion
import com.htc.vr.Vector3 as VrVector3
import com.htc.xr.Quaternion as XrQuaternion
import com.htc.xr.Vector3 as XrVector3

fun VrQuaternion.toXr(): XrQuaternion {
    return XrQuaternion(this.x, this.y, this.z, this.w)
}

fun VrVector3.toXr(): XrVector3 {
    return XrVector3(this.x, this.y, this.z)
}

fun XrQuaternion.toVr(): VrQuaternion {
    return VrQuaternion(this.x, this.y, this.z, this.w)
}

fun XrVector3.toVr(): VrVector3 {
    return VrVector3(this.x, this.y, this.z)
}
