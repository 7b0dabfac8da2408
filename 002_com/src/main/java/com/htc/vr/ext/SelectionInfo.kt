/*
 * Pairs a name with a ComponentInfo list, empty by default. It converts the pair to and from a
 * Bundle through BundleHelper, casting on the way back.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.ComponentInfo
import com.htc.vr.core.BundleHelper

data class SelectionInfo(
    var name: String = "",
    var list: List<ComponentInfo> = emptyList()
) {
    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        fun fromBundle(bundle: Bundle): SelectionInfo {
            return (BundleHelper.deserialize(bundle, SelectionInfo::class.java)) as SelectionInfo
        }
    }
}
