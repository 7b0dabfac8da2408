/*
 * Holds the four side values of a view frustum, all defaulting to 0.
 */
package com.htc.vr

data class Frustum(
        var frustumLeft: Float = 0f,
        var frustumRight: Float = 0f,
        var frustumTop: Float = 0f,
        var frustumBottom: Float = 0f
)
