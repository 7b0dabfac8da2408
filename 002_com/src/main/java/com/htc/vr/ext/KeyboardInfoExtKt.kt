/*
 * Converts KeyboardInfo to and from a Bundle through BundleHelper, returning null when the Bundle
 * is null.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.KeyboardInfo
import com.htc.vr.core.BundleHelper

fun KeyboardInfo.toBundle() = BundleHelper.serialize(this)

fun KeyboardInfo.Companion.fromBundle(bundle: Bundle?): KeyboardInfo? {
    bundle ?: return null
    return BundleHelper.deserialize(bundle, KeyboardInfo::class.java) as KeyboardInfo
}
