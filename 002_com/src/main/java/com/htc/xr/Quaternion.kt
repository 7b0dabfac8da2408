package com.htc.xr

data class Quaternion(
    val x: Float = 0f,
    val y: Float = 0f,
    val z: Float = 0f,
    val w: Float = 1f
) {
    companion object {
        /**
         * The rotation that turns nothing: w is one, the rest zero.
         */
        @JvmStatic
        val identity: Quaternion get() = Quaternion(0f, 0f, 0f, 1f)
    }
}
