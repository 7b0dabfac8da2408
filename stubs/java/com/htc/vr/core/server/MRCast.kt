/*
 * Stand-in for the runtime's MR cast service (IMRCastManager with its IMRCastProvider): the cast
 * camera, a little behind the headset, whose pose is written into real shared memory while some
 * client has it started; while it runs, its surface (over a texture the stand-in holds) is handed
 * out and ready on its state link. No remote device.
 */
package com.htc.vr.core.server

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.IBinder
import android.view.Surface
import com.htc.vr.core.IMRCastManager
import com.htc.vr.component.IMRCastProvider
import com.htc.vr.core.IMRCastProviderClient
import com.htc.vr.core.IMRCastProviderListener
import com.htc.vr.core.IStateLink
import com.htc.vr.core.MRCastProviderInfo
import com.htc.vr.core.StateLink
import com.htc.vr.ext.toBundle

class MRCastProvider : IMRCastProvider.Stub() {
    val clients = mutableSetOf<IBinder>()
    val consumers = mutableListOf<IMRCastProviderClient?>()
    val stateLink = StateLink().also { it["surfaceReady"] = false; it["remoteDeviceReady"] = false; it["remoteSurfaceReady"] = false }
    var surface: Surface? = null
    val device by lazy {
        VRRuntime.clientService.hmds.hmd.device.pose.position!!.let {
            TrackedDevice("mr cast", TrackedDevice.at(it.x, it.y, it.z + 1f))
        }
    }

    override fun getProviderInfo(token: IBinder): Bundle =
        MRCastProviderInfo("stand-in", VRRuntime.PACKAGE, supportedPose = true).toBundle()
    override fun getStateLink(token: IBinder): IStateLink = stateLink

    override fun start(token: IBinder, config: Bundle?): Boolean {
        if (clients.isEmpty()) { device.connect(); surface = Surface(SurfaceTexture(0)) }
        stateLink["surfaceReady"] = true
        return clients.add(token)
    }

    override fun registerConsumer(token: IBinder, consumer: IMRCastProviderClient?, bundle: Bundle?) { consumers.add(consumer) }
    override fun getSharedMemory(token: IBinder): Bundle = device.poses.sharedMemory
    override fun unregisterConsumer(token: IBinder, consumer: IMRCastProviderClient?) { consumers.remove(consumer) }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) { device.disconnect(); surface?.release(); surface = null; stateLink["surfaceReady"] = false }
    }

    override fun getSurface(token: IBinder): Surface? = surface
    override fun getSurfaceInfo(token: IBinder): Bundle? = null
    override fun getFrustum(token: IBinder) = floatArrayOf(-1f, 1f, 1f, -1f, 0.1f, 100f)
    override fun hasRemoteDevice(token: IBinder) = false
    override fun startRecording(token: IBinder): Bundle = Bundle()
    override fun stopRecording(token: IBinder): Bundle = Bundle()
    // The stand-in knows no extra methods.
    override fun call(token: IBinder, method: String?, arg: String?, extra: Bundle?): Bundle? = null
    override fun notify(token: IBinder, method: String?, arg: String?, extra: Bundle?) {}
}

class MRCasts : IMRCastManager.Stub() {
    val provider = MRCastProvider()
    val listeners = Listeners<IMRCastProviderListener>({ it.onAvailable(provider) })
    override fun registerListener(listener: IMRCastProviderListener, config: Bundle?) = listeners.add(listener)
    override fun unregisterListener(listener: IMRCastProviderListener) = listeners.remove(listener)
}
