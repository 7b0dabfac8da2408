/*
 * Adds Bundle conversion to AccessoryOverlayConfig and ModelAssetInfo by sending both directions
 * through BundleHelper. Each fromBundle casts the result to the non-null target type, so it throws
 * if BundleHelper returns null or another class.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.render.AccessoryOverlayConfig
import com.htc.vr.render.ModelAssetInfo

fun AccessoryOverlayConfig.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun AccessoryOverlayConfig.Companion.fromBundle(bundle: Bundle): AccessoryOverlayConfig {
    return BundleHelper.deserialize(bundle, AccessoryOverlayConfig::class.java) as AccessoryOverlayConfig
}

fun ModelAssetInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun ModelAssetInfo.Companion.fromBundle(bundle: Bundle): ModelAssetInfo {
    return BundleHelper.deserialize(bundle, ModelAssetInfo::class.java) as ModelAssetInfo
}
