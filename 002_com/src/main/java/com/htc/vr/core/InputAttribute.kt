/*
 * Holds one input's id, capability and axis type and converts them to and from a Bundle; equality
 * and hashing use only id, so attributes sharing an id collapse in sets and maps.
 */
package com.htc.vr.core

import android.os.Bundle

data class InputAttribute (
    val id : Int = 0,
    val capability : Int = 0,
    val axisType : Int = 0) {

    companion object {
        fun from(bundle: Bundle?) : InputAttribute {
            // 僅需處理 java primitive, 不處理 nested struct, 非常簡化
            val attribute : InputAttribute = InputAttribute()
            // A null bundle yields all-zero defaults.
            if (bundle == null) return attribute;
            for (key in bundle.keySet()) {
                val value = bundle.get(key);
                try {
                    // Each key is matched by name to a declared field and keys naming no field are
                    // skipped, so {id=3, foo=1} gives id 3 with other fields left at zero.
                    val f = InputAttribute::class.java.getDeclaredField(key)
                    f.isAccessible = true
                    f.set(attribute, value)
                } catch (e : NoSuchFieldException) {}
            }
            return attribute
        }
    }

    // 僅需處理 java primitive, 不處理 nested struct, 非常簡化
    fun toBundle() : Bundle = BundleHelper.toBundle(this)

    override fun equals(other: Any?): Boolean {
        return other is InputAttribute && this.id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
