/*
 * Holds one tracker's id, role, input information, capabilities and configuration, with defaults
 * of -1 and freshly built objects. It converts to and from an Android Bundle through BundleHelper.
 */
package com.htc.vr.core

import android.os.Bundle
import com.htc.vr.InputDevice
import com.htc.vr.Tracker

data class TrackerInfo(
        var id: Int = -1,
        var role: Tracker.Role = Tracker.Role.Undefined,
        var input: InputDevice.Information = InputDevice.Information(),
        var capabilities: Tracker.Capabilities = Tracker.Capabilities(),
        var configInfo: Tracker.ConfigInfo = Tracker.ConfigInfo()) {

    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        // The non-null cast throws if deserialize returns null or a different type.
        fun from(bundle: Bundle): TrackerInfo = BundleHelper.deserialize(bundle, TrackerInfo::class.java) as TrackerInfo
    }
}
