/*
 * Describes one accessory device: its profile, user, asset name, feature binders and an extra
 * Bundle. It round-trips through BundleHelper, and AccessoryComponentInfo.dump reads its features
 * to find input sources.
 */
package com.htc.vr.ext

import android.os.Bundle
import android.os.IBinder

import com.htc.vr.ComponentInfo
import com.htc.vr.core.BundleHelper

data class AccessoryDeviceInfo(
    var profile: ComponentInfo? = null,
    var user: String? = null,
    var assetName: String? = null,
    var features: List<IBinder> = emptyList(),
    var extension: Bundle? = null) {

    fun toBundle(): Bundle {
        return BundleHelper.serialize(this)
    }

    companion object {
        fun fromBundle(bundle: Bundle): AccessoryDeviceInfo {
            return BundleHelper.deserialize(bundle, AccessoryDeviceInfo::class.java) as AccessoryDeviceInfo
        }
    }
}
