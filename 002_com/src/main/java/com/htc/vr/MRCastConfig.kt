/*
 * Holds a surface width, height and optional frustum, with every field defaulting to zero or null.
 */
package com.htc.vr

data class MRCastConfig (
        var surfaceWidth: Int = 0,
        var surfaceHeight: Int = 0,
        var furstum: Frustum? = null
)
{
    data class Frustum (
            var frustumLeft: Float = 0f,
            var frustumRight: Float = 0f,
            var frustumTop: Float = 0f,
            var frustumBottom: Float = 0f
    )
}
