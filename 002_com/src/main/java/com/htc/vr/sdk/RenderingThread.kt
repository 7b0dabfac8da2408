/*
 * Runs EGL work on its own handler thread. The constructor starts the thread and queues display
 * setup, and posted tasks then attach or detach a context and a window surface. The thread is made
 * current only once both exist, and execute, executeWait and swapBuffers skip their work while it
 * is not current. Every EGL field is touched only inside tasks on that thread, so calls take
 * effect in the order they are posted. detachSurface and executeWait block the caller until their
 * task has run.
 */
package com.htc.vr.sdk

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import com.htc.vr.core.EGLHelper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

internal class RenderingThread {
    private val mHandlerThread: HandlerThread
    private val mHandler: Handler

    private var mDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var mSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var mContext: EGLContext = EGL14.EGL_NO_CONTEXT
    /**
     * Filled by doInitialize. The attach tasks read it, which works because initialization is the
     * first task queued on the thread.
     */
    private lateinit var mConfig: EGLConfig

    private var mAttached: Boolean = false

    init {
        mHandlerThread = HandlerThread("double-wide-renderer")
        mHandlerThread.start()
        mHandler = Handler(mHandlerThread.looper)

        // Posting this keeps eglInitialize on the rendering thread. It is queued before any public
        // method can post, so the display and config exist before any attach task runs.
        mHandler.post { this.doInitialize() }
    }

    fun attachContext(shareContext: EGLContext = EGL14.EGL_NO_CONTEXT) {
        Log.d("VRCORE", "RenderingThread attachContext: shareContext=${shareContext}")

        mHandler.post {
            // This check runs on the handler thread, so attaching twice throws there rather than
            // in the caller.
            if (mContext != EGL14.EGL_NO_CONTEXT) {
                throw IllegalStateException("Check failed.")
            }

            mContext = EGLHelper.createDefaultContext(mDisplay, mConfig, shareContext)

            // Makes the thread current only if a surface is already attached; otherwise
            // attachSurface does it later. Context and surface can therefore be attached in either
            // order.
            doAttachThread()
        }
    }

    fun detachContext() {
        Log.d("VRCORE", "RenderingThread detachContext")

        mHandler.post {
            if (mContext == EGL14.EGL_NO_CONTEXT) {
                throw IllegalStateException("Check failed.")
            }

            // The context is unbound from the thread before it is destroyed.
            doDetachThread()
            EGLHelper.destroyContext(mDisplay, mContext)
            mContext = EGL14.EGL_NO_CONTEXT
        }
    }

    fun attachSurface(surface: Surface) {
        Log.d("VRCORE", "RenderingThread attachSurface: surface=${surface}")

        mHandler.post {
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                throw IllegalStateException("Check failed.")
            }

            mSurface = EGLHelper.createDefaultWindowSurface(
                    mDisplay, mConfig, surface)

            doAttachThread()
        }
    }

    fun detachSurface() {
        Log.d("VRCORE", "RenderingThread detachSurface")

        val task = FutureTask<Unit>(Callable {
            if (mSurface == EGL14.EGL_NO_SURFACE) {
                throw IllegalStateException("Check failed.")
            }

            doDetachThread()
            EGLHelper.destroySurface(mDisplay, mSurface)
            mSurface = EGL14.EGL_NO_SURFACE
        })

        mHandler.post(task)

        // Blocks until the EGL surface has been destroyed. An exception from the task is rethrown
        // here inside an ExecutionException.
        task.get()
    }

    fun execute(command: () -> Unit) {
        mHandler.post {
            // A command posted while not current is dropped, not kept for later.
            if (!mAttached) return@post

            command()
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun executeWait(command: () -> Unit) {
        val task = FutureTask<Unit>(Callable {
            // When not current this returns normally, so get() succeeds even though the command
            // never ran.
            if (!mAttached) return@Callable

            command()
        })

        mHandler.post(task)

        task.get()
    }

    fun swapBuffers(beforeSwap: (Long) -> Unit) {
        mHandler.post {
            if (!mAttached) return@post

            // beforeSwap gets the same nanosecond timestamp that is then set as this frame's
            // presentation time.
            val presentationTimeNs = System.nanoTime()
            beforeSwap(presentationTimeNs)
            EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, presentationTimeNs)

            EGLHelper.swapBuffers(mDisplay, mSurface)
        }
    }

    private fun doInitialize() {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw IllegalStateException("Check failed.")
        }

        val version = IntArray(2)
        // The offsets 0 and 1 store the major version in version[0] and the minor version in
        // version[1].
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            EGLHelper.checkError()
        }

        mConfig = EGLHelper.getWindowConfigRgb(mDisplay)
    }

    /**
     * Needs the surface and context already released and the thread detached; otherwise it throws
     * before terminating the display.
     */
    private fun doTerminate() {
        if (mSurface != EGL14.EGL_NO_SURFACE) {
            throw IllegalStateException("Check failed.")
        }

        if (mContext != EGL14.EGL_NO_CONTEXT) {
            throw IllegalStateException("Check failed.")
        }

        if (mAttached) {
            throw IllegalStateException("Check failed.")
        }

        if (!EGL14.eglTerminate(mDisplay)) {
            EGLHelper.checkError()
        }

        mDisplay = EGL14.EGL_NO_DISPLAY
    }

    private fun doAttachThread() {
        if (mAttached) return

        // Both a context and a surface are needed before making current
        if (mContext == EGL14.EGL_NO_CONTEXT ||
                mSurface == EGL14.EGL_NO_SURFACE) return

        // The one window surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            EGLHelper.checkError()
        }
        mAttached = true
    }

    private fun doDetachThread() {
        if (!mAttached) return

        // Unbinding sets mAttached to false, so queued execute and swapBuffers tasks become no-ops
        // until the thread is attached again.
        if (!EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            EGLHelper.checkError()
        }
        mAttached = false
    }
}
