/*
 * Holds client settings (remote compositor off, remote camera on, split rendering mode 0 by
 * default) and converts them to and from a Bundle through BundleHelper; a null bundle gives the
 * defaults.
 */
package com.htc.vr.core

import android.os.Bundle

data class VRClientConfiguration(
        var useRemoteCompositor: Boolean = false,
        var useRemoteCamera: Boolean = true,
        var splitRenderingMode: Int = 0
) {

    fun toBundle(): Bundle {
        return BundleHelper.toBundle(this)
    }

    companion object {
        fun from(bundle: Bundle?): VRClientConfiguration {
            if (bundle == null) {
                return VRClientConfiguration()
            }
            return BundleHelper.fromBundle<VRClientConfiguration>(bundle)
        }
    }
}
