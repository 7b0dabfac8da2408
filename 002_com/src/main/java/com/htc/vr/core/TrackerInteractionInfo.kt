/*
 * Carries optional tracker interaction values that are null when unset, and round-trips through an
 * Android Bundle via BundleHelper.
 */
package com.htc.vr.core

import android.os.Bundle
import com.htc.vr.Quaternion
import com.htc.vr.Vector3

data class TrackerInteractionInfo(
        var buttonAsTrigger: Int? = null,
        var visible: Int? = null,
        var translation: Vector3? = null,
        var quaternion: Quaternion? = null) {

    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        fun from(bundle: Bundle): TrackerInteractionInfo = BundleHelper.deserialize(bundle, TrackerInteractionInfo::class.java) as TrackerInteractionInfo
    }
}
