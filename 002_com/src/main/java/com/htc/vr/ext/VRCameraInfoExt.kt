/*
 * Adds Bundle conversion to VRCameraInfo and VRRawCameraInfo. Each type delegates to BundleHelper
 * and casts the result to its own class.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.VRCameraInfo
import com.htc.vr.VRRawCameraInfo
import com.htc.vr.core.BundleHelper

fun VRCameraInfo.toBundle(): Bundle = BundleHelper.serialize(this)
fun VRCameraInfo.Companion.fromBundle(bundle: Bundle?): VRCameraInfo {
    // A null bundle gives a default-constructed VRCameraInfo rather than an error. The raw variant
    // below follows the same rule.
    return bundle?.let {
        BundleHelper.deserialize(bundle, VRCameraInfo::class.java) as VRCameraInfo
    } ?: VRCameraInfo()
}

fun VRRawCameraInfo.toBundle(): Bundle = BundleHelper.serialize(this)
fun VRRawCameraInfo.Companion.fromBundle(bundle: Bundle?): VRRawCameraInfo {
    return bundle?.let {
        BundleHelper.deserialize(bundle, VRRawCameraInfo::class.java) as VRRawCameraInfo
    } ?: VRRawCameraInfo()
}
