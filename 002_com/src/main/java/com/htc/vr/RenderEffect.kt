/*
 * Mutable render-effect settings; boundaryBlur defaults to two values, all other fields to 1f.
 */
package com.htc.vr

data class RenderEffect(
    var boundaryBlur: FloatArray = floatArrayOf(1f, 1f),
    var fovHorizontal: Float = 1f,
    var fovVertical: Float = 1f,
    var overfillFactor: Float = 1f,
    var distortionMeshOverfill: Float = 1f
)
