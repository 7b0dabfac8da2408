/*
 * Wraps a RenderAssetInfo list so it can travel in a Bundle. Both directions delegate to
 * BundleHelper, and fromBundle casts the result back.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.RenderAssetInfo
import com.htc.vr.core.BundleHelper

data class RenderAssetInfoList(
    var list: List<RenderAssetInfo> = emptyList()
) {
    fun toBundle(): Bundle = BundleHelper.serialize(this)

    companion object {
        fun fromBundle(bundle: Bundle): RenderAssetInfoList {
            return (BundleHelper.deserialize(bundle, RenderAssetInfoList::class.java)) as RenderAssetInfoList
        }
    }
}
