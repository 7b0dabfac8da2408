/*
 * Provides reflective helpers for value objects: toString lists each declared get-prefixed method
 * as "key = value" after the class name, and toBundle hands the object to BundleHelper.serialize.
 */
package com.htc.vr.core.module

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.ext.firstLowercase

internal object ImmutableFieldExt {
    fun toString(any: Any): String {
        val clz = any.javaClass
        val properties = clz.declaredMethods.filter {
            it.name.startsWith("get")
        }.map {
            val key = it.name.replace("get", "").firstLowercase()
            val value = it.invoke(any)
            "$key = $value"
        }
        return "${clz.canonicalName}(${properties.joinToString(", ")})"
    }

    fun toBundle(any: Any): Bundle = BundleHelper.serialize(any)
}
