/*
 * Stand-in for the runtime's facial-expression and camera services (ILipExpressionManager,
 * IEyeExpressionManager with their ILipExpression/IEyeExpression, IVRCameraManager/IVRCamera).
 * Expressions are written into real shared memory; the camera records the surfaces it is given
 * and hands out the project's SurfaceSplitter for its image and each raw camera.
 */
package com.htc.vr.core.server

import android.graphics.ImageFormat
import android.os.Bundle
import android.os.IBinder
import android.view.Surface
import com.google.flatbuffers.FlatBufferBuilder
import com.htc.vr.VRCameraInfo
import com.htc.vr.VRRawCameraInfo
import com.htc.vr.XrFacialTracking
import com.htc.vr.component.IDeviceListener
import com.htc.vr.component.IEyeExpression
import com.htc.vr.component.ILipExpression
import com.htc.vr.core.FacialTrackerInfo
import com.htc.vr.core.IEyeExpressionListener
import com.htc.vr.core.IEyeExpressionManager
import com.htc.vr.core.ILipExpressionListener
import com.htc.vr.core.ILipExpressionManager
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ISurfaceSplitter
import com.htc.vr.core.IVRCamera
import com.htc.vr.core.IVRCameraListener
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.StateLink
import com.htc.vr.core.SurfaceSplitter
import com.htc.vr.ext.toBundle
import com.htc.vr.shm.RawBufferWriter
import com.htc.vr.writeRaw

/**
 * A facial tracker with `count` weightings: its state link and the weightings it is given (a
 * neutral face, all 0, until then), written as it is given them and as it starts.
 */
class FacialTracker(val name: String, val count: Int) {
    val stateLink = StateLink()
    val listeners = mutableMapOf<IBinder, IDeviceListener>()
    val clients = mutableSetOf<IBinder>()
    var weights = List(count) { 0f }
    private val writer = RawBufferWriter(name, FlatBufferBuilder().let {
        it.finish(sample(weights).writeRaw(it)); it.dataBuffer().remaining()
    })

    fun sample(w: List<Float>) = XrFacialTracking(System.nanoTime(), true, count, w.toMutableList())

    fun info(): Bundle = FacialTrackerInfo(stateLink).toBundle()
    fun sharedMemory(): Bundle = writer.sharedMemory

    fun start(token: IBinder): Boolean {
        if (clients.isEmpty()) {
            VRRuntime.record("$name started")
            stateLink["deviceConnected"] = true
            write()
            listeners.values.forEach { it.onConnected() }
        }
        return clients.add(token)
    }

    fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) stateLink["deviceConnected"] = false
    }

    fun write(given: List<Float> = weights) {
        require(given.size == count)
        weights = given
        val b = FlatBufferBuilder()
        b.finish(sample(given).writeRaw(b))
        writer.updateRawBuffer(b.dataBuffer())
    }
}

class LipExpressions : ILipExpressionManager.Stub() {
    val tracker = FacialTracker("lip", XrFacialTracking.XR_FACIAL_EXPRESSION_LIP_COUNT_HTC)
    val device = object : ILipExpression.Stub() {
        override fun getInfo(token: IBinder, config: Bundle?) = tracker.info()
        override fun getSharedMemory(token: IBinder) = tracker.sharedMemory()
        override fun start(token: IBinder) = tracker.start(token)
        override fun stop(token: IBinder) = tracker.stop(token)
        override fun registerDeviceListener(token: IBinder, listener: IDeviceListener) { tracker.listeners[token] = listener }
        override fun unregisterDeviceListener(token: IBinder, listener: IDeviceListener) { tracker.listeners.remove(token) }
    }
    val listeners = Listeners<ILipExpressionListener>({ it.onAvailable(device) })
    override fun registerListener(listener: ILipExpressionListener) = listeners.add(listener)
    override fun unregisterListener(listener: ILipExpressionListener) = listeners.remove(listener)
}

class EyeExpressions : IEyeExpressionManager.Stub() {
    val tracker = FacialTracker("eye expression", XrFacialTracking.XR_FACIAL_EXPRESSION_EYE_COUNT_HTC)
    val device = object : IEyeExpression.Stub() {
        override fun getInfo(token: IBinder, config: Bundle?) = tracker.info()
        override fun getSharedMemory(token: IBinder) = tracker.sharedMemory()
        override fun start(token: IBinder) = tracker.start(token)
        override fun stop(token: IBinder) = tracker.stop(token)
        override fun registerDeviceListener(token: IBinder, listener: IDeviceListener) { tracker.listeners[token] = listener }
        override fun unregisterDeviceListener(token: IBinder, listener: IDeviceListener) { tracker.listeners.remove(token) }
    }
    val listeners = Listeners<IEyeExpressionListener>({ it.onAvailable(device) })
    override fun registerListener(listener: IEyeExpressionListener) = listeners.add(listener)
    override fun unregisterListener(listener: IEyeExpressionListener) = listeners.remove(listener)
}

/**
 * The headset camera: online while some client has a surface registered for its images or a
 * splitter of its images (one for the camera image, key -1, and one per raw camera id) has clients.
 */
class Camera : IVRCamera.Stub() {
    val surfaces = linkedMapOf<IBinder, Surface>()
    val rawSurfaces = linkedMapOf<Pair<IBinder, Int>, Surface>()
    private val splitters = mutableMapOf<Int, SurfaceSplitter>()
    private var splitting = 0
    val status = StateLink().also { it["online"] = false }
    val info = VRCameraInfo(imgWidth = 640, imgHeight = 480, imgSize = 640 * 480 * 3 / 2)

    private fun update() { status["online"] = surfaces.isNotEmpty() || rawSurfaces.isNotEmpty() || splitting > 0 }

    // The info's format, YUV 420; a few images, as many as clients may hold at once.
    private fun splitter(key: Int) = synchronized(splitters) {
        splitters.getOrPut(key) {
            SurfaceSplitter(info.imgWidth, info.imgHeight, ImageFormat.YUV_420_888, 3).apply {
                onStart = { splitting++; update() }
                onStop = { splitting--; update() }
            }
        }
    }

    override fun getSurfaceSplitter(): ISurfaceSplitter = splitter(-1)
    override fun getVRCameraInfo(token: IBinder): Bundle = com.htc.vr.core.DeprecatedCameraInfo(imgWidth = info.imgWidth, imgHeight = info.imgHeight, imgSize = info.imgSize).toBundle()
    override fun getVRCameraInfo2(token: IBinder): Bundle = info.toBundle()
    override fun registerImageUpdateSurface(token: IBinder, surface: Surface) { surfaces[token] = surface; update() }
    override fun unregisterImageUpdateSurface(token: IBinder) { surfaces.remove(token); update() }
    override fun getRawCameraInfo(token: IBinder): Bundle = VRRawCameraInfo(listOf(info)).toBundle()
    override fun getRawCameraSurfaceSplitter(id: Int): ISurfaceSplitter = splitter(id)
    override fun registerRawCameraImage(token: IBinder, id: Int, surface: Surface) { rawSurfaces[token to id] = surface; update() }
    override fun unregisterRawCameraImage(token: IBinder, id: Int) { rawSurfaces.remove(token to id); update() }
    override fun getCameraStatus(token: IBinder): IStateLink = status
    override fun getStereoCameraIntrinsic(token: IBinder): FloatArray = FloatArray(8)
}

class Cameras : IVRCameraManager.Stub() {
    val camera = Camera()
    val listeners = Listeners<IVRCameraListener>({ it.onCameraAvailable(camera) })
    override fun registerCameraListener(listener: IVRCameraListener) = listeners.add(listener)
    override fun unregisterCameraListener(listener: IVRCameraListener) = listeners.remove(listener)
}
