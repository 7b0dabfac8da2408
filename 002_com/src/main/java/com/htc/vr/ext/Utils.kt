/*
 * Converts the math and pose types to and from Android Bundles, and logs bundle contents for
 * debugging. Every toBundle here delegates to BundleHelper.serialize, but the readers differ.
 * Vector2 reads the keys "x" and "y" directly. The com.htc.vr Vector3 and Quaternion fill a fresh
 * instance by reflection. Pose and the com.htc.xr vector and quaternion go through
 * BundleHelper.deserialize.
 */
package com.htc.vr.ext

import android.os.Bundle
import android.util.Log
import com.htc.vr.Quaternion
import com.htc.vr.Vector2
import com.htc.vr.Vector3
import com.htc.vr.core.BundleHelper
import com.htc.xr.Pose
import java.lang.reflect.Field

/**
 * Logs each entry at debug level. A nested bundle logs its key in brackets and recurses with two
 * spaces added to the prefix, so depth 2 prints under four spaces. Other values log as (key,
 * value). A key whose read throws is logged as an error, and the loop moves on to the next key.
 */
fun Bundle.dump(prefix: String = "") {
    keySet().forEach { key ->
        try {
            val obj = get(key)
            when (obj) {
                is Bundle -> {
                    Log.d("DUMP BUNDLE", "$prefix[$key]")
                    obj.dump("  $prefix")
                }
                else -> {
                    Log.d("DUMP BUNDLE", "$prefix($key, ${get(key)})")
                }
            }
        } catch (e: Exception) {
            Log.e("DUMP BUNDLE", "get $key failed!", e)
        }
    }
}

fun Vector2.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

/**
 * A null bundle yields identity instead of failing. A missing key reads as 0f, since getFloat
 * defaults to zero.
 */
fun Vector2.Companion.fromBundle(bundle: Bundle?): Vector2 {
    return if (bundle != null) {
        Vector2(
            bundle.getFloat("x"),
            bundle.getFloat("y")
        )
    } else {
        identity
    }
}

fun Vector3.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun Vector3.Companion.fromBundle(bundle: Bundle): Vector3 {
    // copies each bundle entry into the field of the same name; unknown keys are skipped
    val clazz = Vector3::class.java
    // newInstance needs a no-argument constructor. Only NoSuchFieldException is caught, so a value
    // whose type does not fit its field makes field.set throw out of this call. Fields with no
    // matching key keep their constructor defaults.
    val obj = clazz.newInstance()
    bundle.keySet().forEach { key ->
        val value = bundle.get(key)
        try {
            val field: Field = clazz.getDeclaredField(key)
            field.isAccessible = true
            field.set(obj, value)
        } catch (e: NoSuchFieldException) {
        }
    }
    return obj
}

fun Quaternion.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun Quaternion.Companion.fromBundle(bundle: Bundle): Quaternion {
    // copies each bundle entry into the field of the same name; unknown keys are skipped
    val clazz = Quaternion::class.java
    // Same reflective fill as Vector3, with the same no-argument constructor need and the same
    // uncaught type mismatch from field.set.
    val obj = clazz.newInstance()
    bundle.keySet().forEach { key ->
        val value = bundle.get(key)
        try {
            val field: Field = clazz.getDeclaredField(key)
            field.isAccessible = true
            field.set(obj, value)
        } catch (e: NoSuchFieldException) {
        }
    }
    return obj
}

fun Pose.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

/**
 * Rebuilding the Pose is left wholly to BundleHelper; the cast throws if it returns null or
 * another class.
 */
fun Pose.Companion.fromBundle(bundle: Bundle): Pose {
    return BundleHelper.deserialize(bundle, Pose::class.java) as Pose
}

/**
 * These overloads target the com.htc.xr Vector3 and Quaternion, not the com.htc.vr types above.
 * Both directions go through BundleHelper rather than reflection.
 */
fun com.htc.xr.Vector3.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun com.htc.xr.Vector3.Companion.fromBundle(bundle: Bundle): com.htc.xr.Vector3 {
    return BundleHelper.deserialize(bundle, com.htc.xr.Vector3::class.java) as com.htc.xr.Vector3
}

fun com.htc.xr.Quaternion.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun com.htc.xr.Quaternion.Companion.fromBundle(bundle: Bundle): com.htc.xr.Quaternion {
    return BundleHelper.deserialize(bundle, com.htc.xr.Quaternion::class.java) as com.htc.xr.Quaternion
}
