/*
 * Stand-in for the runtime's headset, display and controller services (IVRHmdManager/IVRHmd,
 * IVRDisplayManager, IVRControllerManager/IVRControllerProvider). Each device keeps its states in
 * a StateLink and its poses in real shared memory that it writes.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.htc.vr.Device
import com.htc.vr.DisplayConfigure
import com.htc.vr.DistortionMesh
import com.htc.vr.MeshData
import com.htc.vr.MotionTracking
import com.htc.vr.Quaternion
import com.htc.vr.SmartMesh
import com.htc.vr.VRHmdInfo
import com.htc.vr.Vector3
import com.htc.vr.component.IVRControllerProvider
import com.htc.vr.component.IVRHmd
import com.htc.vr.core.ControllerInfo
import com.htc.vr.core.ControllerProviderInfo
import com.htc.vr.core.EventLink
import com.htc.vr.core.IEventLink
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVRControllerManager
import com.htc.vr.core.IVRControllerProviderListener
import com.htc.vr.core.IVRDisplayManager
import com.htc.vr.core.IVRHmdListener
import com.htc.vr.core.IVRHmdManager
import com.htc.vr.core.StateLink
import com.htc.vr.core.VRHmdStatus
import com.htc.vr.core.device.toBundle
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.DeviceModule
import com.htc.vr.core.module.InputDeviceModule
import com.htc.vr.ext.toBundle
import com.htc.vr.shm.MotionTrackingData

/**
 * One tracked device: its state link (connection, battery, input) and the pose memory it writes.
 */
class TrackedDevice(val name: String, var pose: MotionTracking) {
    val stateLink = StateLink()
    val connection = DeviceModule.Proxy(stateLink)
    val battery = BatteryModule.Proxy(stateLink)
    val input = InputDeviceModule.Proxy(stateLink)
    val poses = MotionTrackingData()

    /** Connects the device and writes its current pose. */
    fun connect() {
        VRRuntime.record("$name connected")
        battery.onLevelChanged(0.8f)
        connection.active = true
        write()
    }

    fun disconnect() {
        VRRuntime.record("$name disconnected")
        connection.active = false
    }

    fun write(next: MotionTracking = pose) {
        pose = next.copy(timestamp = System.nanoTime())
        poses.updateRawBuffer(pose)
    }

    companion object {
        fun at(x: Float, y: Float, z: Float) =
            MotionTracking(Vector3(x, y, z), Quaternion.identity, spaceLocationFlags = 0xF)
    }
}

/** Listeners of one kind, each told of the one device there is as it registers. */
class Listeners<L : android.os.IInterface>(private val tell: (L) -> Unit, private val untell: (L) -> Unit = {}) {
    private val list = mutableListOf<L>()

    @Synchronized fun add(l: L) { list.add(l); tell(l) }
    @Synchronized fun remove(l: L) { list.removeIf { it.asBinder() == l.asBinder() }.also { if (it) untell(l) } }
    @Synchronized fun each(f: (L) -> Unit) = list.toList().forEach(f)
    val size get() = list.size
}

class Hmd : IVRHmd.Stub() {
    val device = TrackedDevice("hmd", TrackedDevice.at(0f, 1.6f, 0f))
    val clients = mutableSetOf<IBinder>()

    override fun getVRHmdInfo(token: IBinder): Bundle =
        VRHmdStatus(device.stateLink, VRHmdInfo(true, true, "stand-in", device.input.information)).toBundle()

    override fun getSharedMemory(token: IBinder): Bundle = device.poses.sharedMemory

    override fun start(token: IBinder): Boolean {
        if (clients.isEmpty()) device.connect()
        device.stateLink["deviceConnected"] = true
        return clients.add(token)
    }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) device.disconnect()
    }
}

class HmdManager : IVRHmdManager.Stub() {
    val hmd = Hmd()
    val listeners = Listeners<IVRHmdListener>({ it.onHmdAvailable(hmd) })
    override fun registerListener(listener: IVRHmdListener) = listeners.add(listener)
    override fun unregisterListener(listener: IVRHmdListener) = listeners.remove(listener)
}

/** The display: its configuration and meshes, and ipd carried on its state link. */
class DisplayManager : IVRDisplayManager.Stub() {
    val clients = linkedMapOf<IBinder, Bundle?>()
    val stateLink = StateLink().also { it["ipd"] = 0.063f }
    val eventLink = EventLink()

    override fun register(client: IBinder, config: Bundle?): Boolean {
        VRRuntime.record("display register")
        clients[client] = config
        return true
    }

    override fun unregister(client: IBinder) { clients.remove(client) }
    override fun getStateLink(client: IBinder): IStateLink? = stateLink.takeIf { client in clients }
    override fun getEventLink(client: IBinder): IEventLink? = eventLink.takeIf { client in clients }
    override fun loadDisplay(client: IBinder): Bundle = DisplayConfigure().toBundle()
    override fun loadMesh(client: IBinder): Bundle = DistortionMesh(MeshData()).toBundle()
    override fun loadSmartMesh(client: IBinder): Bundle = SmartMesh().toBundle()
}

/** Left and right controllers; starting the provider connects them. */
class ControllerProvider : IVRControllerProvider.Stub() {
    val controllers = linkedMapOf(
        Device.Type.Left to TrackedDevice("controller left", TrackedDevice.at(-0.2f, 1.2f, -0.3f)),
        Device.Type.Right to TrackedDevice("controller right", TrackedDevice.at(0.2f, 1.2f, -0.3f)))
    val clients = linkedMapOf<IBinder, Bundle?>()
    val haptics = mutableListOf<Pair<Int, Boolean>>()

    private fun of(id: Int) = controllers.entries.firstOrNull { it.key.id == id }

    override fun getProviderInfo(token: IBinder): Bundle = ControllerProviderInfo(controllers.keys.toList()).toBundle()
    override fun getSharedMemory(token: IBinder, id: Int): Bundle? = of(id)?.value?.poses?.sharedMemory
    override fun getControllerInfo(token: IBinder, id: Int): Bundle? = of(id)?.let {
        ControllerInfo(it.key, it.value.input.information).toBundle()
    }
    override fun getStateLink(token: IBinder, id: Int): IStateLink? = of(id)?.value?.stateLink

    override fun start(token: IBinder, config: Bundle?): Boolean {
        if (clients.isEmpty()) controllers.values.forEach { it.connect() }
        clients[token] = config
        return true
    }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) controllers.values.forEach { it.disconnect() }
    }

    override fun haptic(token: IBinder, id: Int, apply: Boolean, info: Bundle?) {
        haptics.add(id to apply)
    }
}

class ControllerManager : IVRControllerManager.Stub() {
    val provider = ControllerProvider()
    val listeners = Listeners<IVRControllerProviderListener>({ it.onAvailable(provider) })
    override fun registerListener(listener: IVRControllerProviderListener, config: Bundle?) = listeners.add(listener)
    override fun unregisterListener(listener: IVRControllerProviderListener) = listeners.remove(listener)
}
