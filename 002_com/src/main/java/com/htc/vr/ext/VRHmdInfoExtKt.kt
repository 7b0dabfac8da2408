/*
 * Converts VRHmdInfo and VRHmdStatus to and from Android Bundles through BundleHelper, and a null
 * bundle gives a null result.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.VRHmdInfo
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.VRHmdStatus

fun VRHmdInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

/**
 * A non-null bundle must deserialize to a VRHmdInfo, because the unchecked cast throws instead of
 * returning null.
 */
fun VRHmdInfo.Companion.fromBundle(bundle: Bundle?): VRHmdInfo? {
    return bundle?.let { BundleHelper.deserialize(it, VRHmdInfo::class.java) as VRHmdInfo }
}

fun VRHmdStatus.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRHmdStatus.Companion.fromBundle(bundle: Bundle?): VRHmdStatus? {
    return bundle?.let { BundleHelper.deserialize(it, VRHmdStatus::class.java) as VRHmdStatus }
}
