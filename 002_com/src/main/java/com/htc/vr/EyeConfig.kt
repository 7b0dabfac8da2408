/*
 * Holds the eye hardware manufacturer name and an offset vector, defaulting to a fresh Vector3.
 */
package com.htc.vr

data class EyeConfig(
        var manufacturerName: String? = null,
        var offset: Vector3? = Vector3()
)
