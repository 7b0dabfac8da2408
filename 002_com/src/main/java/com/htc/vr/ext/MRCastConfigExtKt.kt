/*
 * Converts MRCastConfig to and from a Bundle through BundleHelper; fromBundle extends an instance
 * and returns null for a null Bundle.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.MRCastConfig
import com.htc.vr.core.BundleHelper

fun MRCastConfig.toBundle() = BundleHelper.serialize(this)

fun MRCastConfig.fromBundle(bundle: Bundle?): MRCastConfig? {
    bundle ?: return null
    return BundleHelper.deserialize(bundle, MRCastConfig::class.java) as MRCastConfig
}
