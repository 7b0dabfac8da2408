/*
 * Holds image type, format, width, height and size, all defaulting to 0, and converts them to and
 * from a Bundle through BundleHelper.
 */
package com.htc.vr.core

import android.os.Bundle

data class DeprecatedCameraInfo(
        val imgType: Int = 0,
        val imgFormat: Int = 0,
        val imgWidth: Int = 0,
        val imgHeight: Int = 0,
        val imgSize: Int = 0
) {
    fun toBundle(): Bundle {
        return BundleHelper.toBundle(this)
    }

    companion object {
        fun from(bundle: Bundle?): DeprecatedCameraInfo {
            // A null bundle gives an instance with every field at 0 without calling BundleHelper.
            if (bundle == null) {
                return DeprecatedCameraInfo()
            }
            return BundleHelper.fromBundle<DeprecatedCameraInfo>(bundle)
        }
    }
}
