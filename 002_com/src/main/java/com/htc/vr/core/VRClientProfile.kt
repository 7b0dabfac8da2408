package com.htc.vr.core

import android.os.Bundle
import com.htc.vr.BuildConfig

/**
 * What a client tells a service about itself when it registers or starts: its SDK version, the
 * version of the service API it speaks, and an optional extra Bundle. The version code and name
 * default to this SDK's.
 */
data class VRClientProfile(
    var clientVersionCode: Int = BuildConfig.VERSION_CODE,
    var clientVersionName: String = BuildConfig.VERSION_NAME,
    var version: Int = 1,
    var extra: Bundle? = null
) {
    fun toBundle(): Bundle = BundleHelper.serialize(this)
}
