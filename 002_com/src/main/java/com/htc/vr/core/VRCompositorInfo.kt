package com.htc.vr.core

import android.os.Bundle
import android.util.Size

/**
 * What a compositor tells its clients: the size of each eye's image and how many past poses it
 * keeps (0 or less: the client picks).
 */
data class VRCompositorInfo(
    var leftEyeResolution: Size? = null,
    var rightEyeResolution: Size? = null,
    var poseHistoryCount: Int = 0
) {
    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        /**
         * A null bundle gives the defaults.
         */
        fun from(bundle: Bundle?): VRCompositorInfo =
            bundle?.let { BundleHelper.deserialize(it, VRCompositorInfo::class.java) as VRCompositorInfo } ?: VRCompositorInfo()
    }
}
