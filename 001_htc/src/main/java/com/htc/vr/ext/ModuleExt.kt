/*
 * Adds fromBundle factories to companion objects so that XR state and pose objects can be rebuilt
 * from Android Bundles. XrState.fromBundle picks the concrete class from the class name stored in
 * the bundle, and vector states are read field by field rather than through BundleHelper.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.RelativePose
import com.htc.vr.Vector2
import com.htc.vr.XrState
import com.htc.vr.XrStateBoolean
import com.htc.vr.XrStateFloat
import com.htc.vr.XrStateVector2f
import com.htc.vr.core.BundleHelper

fun XrState.Companion.fromBundle(bundle: Bundle): XrState {
    // A missing or unmatched name falls through to the XrStateUnknown branch.
    return when (bundle.getString("canonicalName")) {
        XrStateBoolean::class.java.canonicalName -> BundleHelper.fromBundle(bundle, XrStateBoolean::class.java)
        XrStateFloat::class.java.canonicalName -> BundleHelper.fromBundle(bundle, XrStateFloat::class.java)
        XrStateVector2f::class.java.canonicalName -> XrStateVector2f.fromBundle(bundle)
        else -> BundleHelper.fromBundle(bundle, XrStateUnknown::class.java)
    }
}

fun XrStateVector2f.Companion.fromBundle(bundle: Bundle): XrStateVector2f {
    return XrStateVector2f().apply {
        timestamp = bundle.getLong("timestamp")
        // Without a nested value bundle, value keeps its default, and a missing x or y reads as 0.
        bundle.getBundle("value")?.let {
            value = Vector2(
                it.getFloat("x"),
                it.getFloat("y")
            )
        }
    }
}

fun RelativePose.Companion.fromBundle(bundle: Bundle): RelativePose {
    return BundleHelper.deserialize(bundle, RelativePose::class.java) as RelativePose
}
