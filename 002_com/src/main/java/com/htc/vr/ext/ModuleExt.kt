/*
 * Rebuilds XrState subclasses and RelativePose from Android Bundles. The generic XrState reader
 * picks a concrete class from the "canonicalName" entry. Boolean, Float and the XrStateUnknown
 * fallback are filled by reflection. XrStateVector2f is read by fixed keys, and RelativePose is
 * handed to BundleHelper.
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
import java.lang.reflect.Field

/**
 * A missing "canonicalName" gives null, which matches no class and so yields XrStateUnknown. Only
 * NoSuchFieldException is caught, so a value whose type does not fit its field makes the call
 * throw. getDeclaredField sees only fields declared on the class itself, not inherited ones.
 */
fun XrState.Companion.fromBundle(bundle: Bundle): XrState {
    val canonicalName = bundle.getString("canonicalName")
    // Bundle entries are copied into the fields of the same name; keys without a matching field are skipped.
    return if (canonicalName == XrStateBoolean::class.java.canonicalName) {
        // newInstance needs an accessible no-argument constructor on the class.
        val state = XrStateBoolean::class.java.newInstance()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            try {
                val field: Field = XrStateBoolean::class.java.getDeclaredField(key)
                field.isAccessible = true
                field.set(state, value)
            } catch (e: NoSuchFieldException) {
            }
        }
        state
    } else if (canonicalName == XrStateFloat::class.java.canonicalName) {
        val state = XrStateFloat::class.java.newInstance()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            try {
                val field: Field = XrStateFloat::class.java.getDeclaredField(key)
                field.isAccessible = true
                field.set(state, value)
            } catch (e: NoSuchFieldException) {
            }
        }
        state
    } else if (canonicalName == XrStateVector2f::class.java.canonicalName) {
        // The vector value arrives as a nested bundle that cannot be set onto a field directly, so
        // this class is read by key instead.
        XrStateVector2f.fromBundle(bundle)
    } else {
        val state = XrStateUnknown::class.java.newInstance()
        for (key in bundle.keySet()) {
            val value = bundle.get(key)
            try {
                val field: Field = XrStateUnknown::class.java.getDeclaredField(key)
                field.isAccessible = true
                field.set(state, value)
            } catch (e: NoSuchFieldException) {
            }
        }
        state
    }
}

fun XrStateVector2f.Companion.fromBundle(bundle: Bundle): XrStateVector2f {
    return XrStateVector2f().apply {
        // getLong returns 0 when the key is absent.
        timestamp = bundle.getLong("timestamp")
        // Without a "value" bundle, value keeps whatever the constructor set.
        bundle.getBundle("value")?.let { vector2Bundle ->
            value = Vector2(
                vector2Bundle.getFloat("x"),
                vector2Bundle.getFloat("y")
            )
        }
    }
}

fun RelativePose.Companion.fromBundle(bundle: Bundle): RelativePose {
    // The cast throws ClassCastException if the helper returns another type.
    return BundleHelper.deserialize(bundle, RelativePose::class.java) as RelativePose
}
