/*
 * Exposes a native test call on a hardware buffer and texture, after one-time native setup.
 */
package com.htc.vr.core.jni

import android.hardware.HardwareBuffer

object HardwareBufferHelper {
    init {
        nInit()
    }

    @JvmStatic
    private external fun nInit(): Unit

    @JvmStatic
    external fun test(hardwareBuffer: HardwareBuffer, textureID: Int): Unit

}
