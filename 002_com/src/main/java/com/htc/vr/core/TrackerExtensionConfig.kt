package com.htc.vr.core

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import com.htc.vr.Tracker

/**
 * The configuration of a tracker that an accessory's tracker extension serves. role is a
 * Tracker.Role value.
 */
data class TrackerExtensionConfig(
    var id: Int = -1,
    var role: Int = Tracker.Role.Undefined.value,
    var capabilities: Tracker.Capabilities = Tracker.Capabilities(),
    var configInfo: Tracker.ConfigInfo = Tracker.ConfigInfo(),
    var modelAssetFileDescriptor: AssetFileDescriptor? = null,
    var modelName: String = ""
) {
    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        // The cast throws if deserialize returns null or another type.
        fun from(bundle: Bundle): TrackerExtensionConfig = BundleHelper.deserialize(bundle, TrackerExtensionConfig::class.java) as TrackerExtensionConfig
    }
}
