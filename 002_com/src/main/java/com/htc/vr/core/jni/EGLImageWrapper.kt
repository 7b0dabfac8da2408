/*
 * Wraps a natively created EGL image handle as an EGLObjectHandle. Native setup runs once when the
 * companion initializes. create gets the handle from native code and throws IllegalStateException
 * if it is zero.
 */
package com.htc.vr.core.jni

import android.hardware.HardwareBuffer
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLObjectHandle

class EGLImageWrapper private constructor(eglImage: Long) : EGLObjectHandle(eglImage) {

    companion object {

        init {
            nInit()
        }

        fun create(
            display: EGLDisplay,
            context: EGLContext,
            hardwareBuffer: HardwareBuffer,
            preserve: Boolean = true
        ): EGLImageWrapper {
            val handle = nCreate()
            check(handle != 0L)
            return EGLImageWrapper(handle)
        }

        @JvmStatic
        private external fun nInit(): Unit

        @JvmStatic
        private external fun nCreate(): Long
    }

}
