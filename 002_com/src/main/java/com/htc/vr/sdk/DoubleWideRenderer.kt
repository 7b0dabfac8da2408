/*
 * Draws two per-eye GL textures into one side-by-side frame on a rendering thread and presents it
 * through a compositor layer. Each draw call flushes the caller's GL work and shares the caller's
 * EGL context with the rendering thread once. It then renders the texture into its half of the
 * target and marks that half ready. When both halves are ready, buffers are swapped with a
 * callback that writes a pose record into a shared-memory ring buffer, which the layer hands to
 * the compositor. The layer is registered on resume and unregistered on pause.
 */
package com.htc.vr.sdk

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import android.os.Bundle
import android.util.Log
import android.view.Surface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.htc.vr.core.GLHelper
import com.htc.vr.core.IVRCompositorLayer
import com.htc.vr.core.Logger
import com.htc.vr.core.TextureRenderer
import com.htc.vr.core.VRCompositor
import com.htc.vr.core.VRCompositorLayerConfig
import com.htc.vr.core.jni.LockFreeRingBuffer
import com.htc.vr.core.jni.SharedBuffer
import com.htc.vr.core.jni.SharedMemory
import com.htc.vr.shm.VsyncBuffer
import java.nio.ByteBuffer

class DoubleWideRenderer(
        private val mCompositor: VRCompositor,
        private val mLifecycle: Lifecycle)
{
    /**
     * Null when the compositor offers no vsync buffer; then swaps never wait for vsync.
     */
    private val mVsyncBuffer: VsyncBuffer?
    private val mSharedMemory: SharedMemory
    private val mWriter: LockFreeRingBuffer.Writer

    private val mLayer = Layer()
    private val mRenderer = TextureRenderer.create()
    private val mRenderingThread = RenderingThread()

    private var mContextAttached = false
    /**
     * Set by each eye's draw and cleared together once both are set, only inside rendering-thread
     * tasks.
     */
    private var mLeftFrameReady = false
    private var mRightFrameReady = false

    private val mTargetBufferLeft =
            GLHelper.createDirectBuffer(VRCompositorLayerConfig.getTargetRectLeftHalf())

    private val mTargetBufferRight =
            GLHelper.createDirectBuffer(VRCompositorLayerConfig.getTargetRectRightHalf())

    /**
     * Holds the latest left-eye pose; flipped so remaining() equals the pose length.
     */
    private var mPoseBuffer = ByteBuffer.allocate(POSE_BUFFER_SIZE)

    init {
        val info = mCompositor.info
        mVsyncBuffer = mCompositor.getVsyncBuffer()?.let {
            VsyncBuffer.adopt(it)
        }

        // A positive count from the compositor wins; zero or less falls back to 100 slots.
        val poseHistoryCount =
            if (0 < info.poseHistoryCount) {
                Logger.i("$TAG use pose history count given by compositor: ${info.poseHistoryCount}")
                info.poseHistoryCount
            }
            else {
                Logger.i("$TAG use default pose history count: $POSE_HISTORY_COUNT")
                POSE_HISTORY_COUNT
            }

        val sharedBuffer =
                SharedBuffer.Builder().apply {
                    // The single section is the ring buffer, so section(0) below refers to it.
                    addSection(LockFreeRingBuffer.Builder(
                            poseHistoryCount,
                            200))
                }

        mSharedMemory =
                SharedMemory.create(sharedBuffer.totalSize, "client-pose")
        val buffer =
                sharedBuffer.build(mSharedMemory.mapReadWrite())
        val ringbuffer =
                checkNotNull(LockFreeRingBuffer.parse(buffer.section(0)))

        mWriter = ringbuffer.Writer()

        mLifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun resume() {
                start()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun pause() {
                stop()
            }
        })
    }

    private fun start() {
        val info = mCompositor.info
        // Frame width is the sum of both eye widths, for example 1440 + 1440 = 2880, and the
        // height is taken from the left eye only.
        val renderWidth =
                checkNotNull(info.leftEyeResolution).width +
                checkNotNull(info.rightEyeResolution).width
        val renderHeight =
                checkNotNull(info.leftEyeResolution).height

        VRCompositorLayerConfig().apply {
            leftEyeTargets.add(VRCompositorLayerConfig.getRenderTargetLeftEye())
            rightEyeTargets.add(VRCompositorLayerConfig.getRenderTargetRightEye())

            mCompositor.registerLayer(
                    mLayer,
                    renderWidth,
                    renderHeight,
                    0,
                    this)
        }
    }

    private fun stop() {
        mCompositor.unregisterLayer(mLayer)
    }

    @Synchronized
    fun drawLeftEyeWithPose(textureID: Int, timestamp: Long, pose: ByteBuffer) {
        // A fresh buffer per call keeps a pending write lambda's captured buffer unchanged. A pose
        // larger than 8192 bytes makes put throw BufferOverflowException.
        mPoseBuffer = ByteBuffer.allocate(POSE_BUFFER_SIZE)
        mPoseBuffer.clear()
        mPoseBuffer.put(pose)
        mPoseBuffer.flip()
        drawLeftEye(textureID)
    }

    fun drawLeftEye(textureID: Int) {
        // Flushing submits the caller's commands on the texture before the rendering thread's
        // shared context samples it.
        GLES20.glFlush()
        attachContext()
        mRenderingThread.executeWait {
            if (!mRenderer.initialized) {
                mRenderer.initialize()
            }
            // Drawing the same eye twice before the other overwrites that half, and only a warning
            // is logged.
            if (mLeftFrameReady) {
                Log.w(TAG, "drawLeftEye: drop previous left frame")
            }
            mRenderer.render(textureID, mTargetBufferLeft)
            mLeftFrameReady = true
            doCheckSwapBuffers()
        }
    }

    fun drawRightEyeWithPose(textureID: Int, timestamp: Long, pose: ByteBuffer) {
        drawRightEye(textureID)
    }

    fun drawRightEye(textureID: Int) {
        GLES20.glFlush()
        attachContext()
        mRenderingThread.executeWait {
            if (!mRenderer.initialized) {
                mRenderer.initialize()
            }
            if (mRightFrameReady) {
                Log.w(TAG, "drawRightEye: drop previous right frame")
            }
            mRenderer.render(textureID, mTargetBufferRight)
            mRightFrameReady = true
            doCheckSwapBuffers()
        }
    }

    private fun doCheckSwapBuffers() {
        // Both flags are reset before the swap, so the next pair of draws starts a new frame.
        if (mLeftFrameReady && mRightFrameReady) {
            mLeftFrameReady = false
            mRightFrameReady = false
            val poseBuffer = mPoseBuffer
            // Ring buffer record: timestamp, pose length, pose bytes
            val writePose = { timestamp: Long ->
                mWriter.write {
                    it.putLong(timestamp)
                    it.putInt(poseBuffer.remaining())
                    it.put(poseBuffer)
                }
            }
            // When the callback runs, it writes one record of timestamp, then the pose length as
            // an int, then the pose bytes. put drains poseBuffer, so each record consumes its
            // bytes.
            mRenderingThread.swapBuffers(writePose)
            // Blocks the drawing caller until the next vsync, which paces frames.
            mVsyncBuffer?.waitVsync()
        }
    }

    private fun attachContext() {
        // The context is captured only once, from the first drawing thread, and is never
        // re-attached.
        if (mContextAttached) {
            return
        }
        val context: EGLContext = EGL14.eglGetCurrentContext()
        Log.i(TAG, "attach EGLContext from caller to renderer: $context")
        mRenderingThread.attachContext(context)
        mContextAttached = true
    }

    /**
     * The compositor calls into this stub; surfaces are forwarded to the rendering thread, and the
     * pose memory is exported as a Bundle.
     */
    private inner class Layer : IVRCompositorLayer.Stub() {

        private var mSurface: Surface? = null

        override fun surfaceCreated(surface: Surface) {
            mSurface = surface
            mRenderingThread.attachSurface(surface)
        }

        override fun surfaceDestroyed() {
            mRenderingThread.detachSurface()
            mSurface = null
        }

        override fun getSharedMemory(): Bundle {
            return mSharedMemory.toBundle()
        }
    }
}

private const val TAG = "VRCORE"

private const val POSE_HISTORY_COUNT = 100

/**
 * Capacity of each pose copy, in bytes.
 */
private const val POSE_BUFFER_SIZE = 8192
