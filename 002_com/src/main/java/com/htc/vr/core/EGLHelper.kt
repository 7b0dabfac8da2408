/*
 * Wraps the EGL14 calls a renderer needs to draw into an Android Surface. The calls cover choosing
 * an RGB888 GLES 3 window config, creating a context and a window surface from that config,
 * swapping buffers, and destroying the surface and the context. Each wrapper checks the return
 * value EGL gives and calls checkError only when that value signals failure; checkError then reads
 * the thread's EGL error and throws. Both creation calls take the EGLConfig, so getWindowConfigRgb
 * has to run before them. The same display has to go to every call.
 */
package com.htc.vr.core

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.view.Surface

/**
 * The EGL twin of GLHelper: every failed call is turned into an exception by checkError.
 */
object EGLHelper {
    /**
     * A GLES 3 context, sharing objects with shareContext unless that is EGL_NO_CONTEXT.
     */
    fun createDefaultContext(display: EGLDisplay, config: EGLConfig, shareContext: EGLContext): EGLContext {
        // The attribute list is key/value pairs ended by EGL_NONE. A client version of 3 asks for
        // an OpenGL ES 3 context, which matches the ES3 renderable bit the config is chosen with.
        val attribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE)
        val context = EGL14.eglCreateContext(display, config, shareContext, attribs, 0)
        // EGL reports failure here by returning EGL_NO_CONTEXT. The error is read only in that
        // case, so a successful call leaves the thread's error state alone.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            checkError()
        }
        return context
    }

    fun destroyContext(display: EGLDisplay, context: EGLContext) {
        // eglDestroyContext returns false when it fails, for example on a display or context
        // handle EGL does not recognise. That false is turned into an exception.
        if (!EGL14.eglDestroyContext(display, context)) {
            checkError()
        }
    }

    fun createDefaultWindowSurface(display: EGLDisplay, config: EGLConfig, surface: Surface): EGLSurface {
        // The surface is created with EGL's defaults, because the list holds only the EGL_NONE
        // terminator.
        val attribs = intArrayOf(EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, attribs, 0)
        // Failure shows up as EGL_NO_SURFACE, and only then is the error read.
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            checkError()
        }
        return eglSurface
    }

    fun destroySurface(display: EGLDisplay, surface: EGLSurface) {
        if (!EGL14.eglDestroySurface(display, surface)) {
            checkError()
        }
    }

    fun swapBuffers(display: EGLDisplay, surface: EGLSurface) {
        // Posts the surface's back buffer to its window. Any false returned by EGL becomes an
        // exception instead of a silently dropped frame.
        if (!EGL14.eglSwapBuffers(display, surface)) {
            checkError()
        }
    }

    /**
     * Throws when EGL reports an error; eglGetError also clears it.
     */
    fun checkError() {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            // The code is printed in hex so it can be matched against the EGL error constants.
            throw RuntimeException(String.format("EGL error: 0x%x", error))
        }
    }

    /**
     * The first RGB888 window config that GLES 3 can render to.
     */
    fun getWindowConfigRgb(display: EGLDisplay): EGLConfig {
        // The sizes are minimums, so eglChooseConfig may return a config with more bits, or with
        // alpha or depth that was not asked for.
        val attribs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE)
        // There is room for one config only, so EGL writes at most its best match. count receives
        // how many configs were written.
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0)) {
            checkError()
        }
        // A successful call with no match leaves count at 0 and configs[0] null, and that case is
        // caught here.
        return configs[0] ?: throw RuntimeException("no EGL config for RGB888 window")
    }
}
