/*
 * Mutable set of distortion parameters: two distance scales that default to 1.0, and six float
 * arrays that each default to the pair 1.0, 0.0.
 */
package com.htc.vr

/**
 * The generated equals and hashCode compare the array fields by reference, so two instances with
 * equal array contents differ unless they share the same arrays.
 */
data class DistortionValue(
    var distanceScaleX: Float = 1.0f,
    var distanceScaleY: Float = 1.0f,
    var polynomialCoeffsRed: FloatArray = floatArrayOf(1.0f, 0.0f),
    var polynomialCoeffsGreen: FloatArray = floatArrayOf(1.0f, 0.0f),
    var polynomialCoeffsBlue: FloatArray = floatArrayOf(1.0f, 0.0f),
    var lensPolynomialCoeffs: FloatArray = floatArrayOf(1.0f, 0.0f),
    var eyeCenterLeft: FloatArray = floatArrayOf(1.0f, 0.0f),
    var eyeCenterRight: FloatArray = floatArrayOf(1.0f, 0.0f)
)
