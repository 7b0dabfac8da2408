/*
 * Stand-in for the runtime's device profile, OEM, keyboard and notify-device services
 * (IVRDevProfile, IOEMManager, IKeyboardManager, INotifyDeviceManager with its provider). Each
 * keeps what clients tell it; the keyboard has a state link and writes its pose into real shared
 * memory.
 */
package com.htc.vr.core.server

import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import com.htc.vr.InteractionMode
import com.htc.vr.KeyboardInfo
import com.htc.vr.Vector3
import com.htc.vr.component.INotifyDeviceProvider
import com.htc.vr.component.IVRDevProfile
import com.htc.vr.core.EventLink
import com.htc.vr.core.IEventLink
import com.htc.vr.core.IKeyboardManager
import com.htc.vr.core.INotifyDeviceManager
import com.htc.vr.core.IOEMManager
import com.htc.vr.core.IStateLink
import com.htc.vr.core.IVRNotifyDeviceClient
import com.htc.vr.core.IVRNotifyDeviceProviderListener
import com.htc.vr.core.IVROEMProviderClient
import com.htc.vr.core.StateLink
import com.htc.vr.ext.toBundle
import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1

/** The device profile: the values it holds, loaded as a Bundle by their names. */
class DevProfiles : IVRDevProfile.Stub() {
    val values = linkedMapOf("deviceName" to "stand-in")

    override fun load(): Bundle = Bundle().also { b ->
        VRRuntime.record("profile load")
        values.forEach { (k, v) -> b.putString(k, v) }
    }
}

/**
 * The OEM component: registered clients get its state link; notes and calls are recorded, and the
 * performance level and thread policies they ask for are kept.
 */
class OEMs : IOEMManager.Stub() {
    val clients = mutableSetOf<IBinder>()
    val consumers = mutableSetOf<IVROEMProviderClient>()
    val stateLink = StateLink().also {
        it["proximityState"] = true
        it["displayOnState"] = true
        it["interactionMode"] = InteractionMode.Type()
    }
    val managerEvents = EventLink()
    val notes = mutableListOf<Pair<String, Bundle?>>()
    /** The CPU and GPU levels, and each thread's scheduling policy, that clients asked for. */
    var performanceLevel: Pair<Int, Int>? = null
    val schedPolicies = mutableMapOf<Int, Int>()

    /** Keeps what a registered client's request asks for, answered with its "result"; null for others. */
    private fun answer(token: IBinder, request: String?, params: Bundle?): Bundle? {
        if (token !in clients || params == null) return null
        when (request) {
            "setPerformanceLevel" -> performanceLevel = params.getInt("cpulevel") to params.getInt("gpulevel")
            "setThreadSchedPolicy" -> schedPolicies[params.getInt("tid")] = params.getInt("policy")
            else -> return null
        }
        return Bundle().apply { putBoolean("result", true) }
    }

    override fun register(token: IBinder, params: Bundle?): Boolean = clients.add(token).also { VRRuntime.record("oem register") }
    override fun unregister(token: IBinder) { clients.remove(token) }
    override fun registerConsumer(token: IBinder, client: IVROEMProviderClient, pram: Bundle?) = consumers.add(client)
    override fun unregisterConsumer(token: IBinder, client: IVROEMProviderClient) { consumers.remove(client) }
    override fun registerClientDataLocked(token: IBinder, client: IVRCustomizedOEMClient_api1, params: Bundle?) = token in clients
    override fun unregisterClientLocked(token: IBinder, client: IVRCustomizedOEMClient_api1) = token in clients
    override fun getStateLink(token: IBinder): IStateLink? = stateLink.takeIf { token in clients }
    override fun getEventLink(token: IBinder): IEventLink? = null
    override fun getManagerEventLink(token: IBinder): IEventLink = managerEvents
    override fun call(token: IBinder, sub: String?, method: String?, params: Bundle?): Bundle? {
        notes.add("$sub" to params)
        return answer(token, sub, params)
    }
    override fun notify(token: IBinder, sub: String?, method: String?, params: Bundle?) { notes.add("$sub" to params) }
    override fun callFeature(token: IBinder, feature: String?, key: String?, parameters: Bundle?) = answer(token, feature, parameters)
    override fun notifyFeature(token: IBinder, feature: String?, params: String?, key: Bundle?) {}
    override fun setScreenshotBitmap(token: IBinder, bm: Bitmap?) {}
}

/** One tracked keyboard: connected while some client has it started. */
class Keyboards : IKeyboardManager.Stub() {
    val device = TrackedDevice("keyboard", TrackedDevice.at(0f, 0.9f, -0.4f))
    val clients = mutableSetOf<IBinder>()
    val eventLink = EventLink()

    override fun start(token: IBinder, config: Bundle?): Boolean {
        if (clients.isEmpty()) {
            device.write()
            device.stateLink["connectedState"] = true
        }
        VRRuntime.record("keyboard start")
        return clients.add(token)
    }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) device.stateLink["connectedState"] = false
    }

    override fun getEventLink(token: IBinder): IEventLink = eventLink
    override fun getSharedMemory(token: IBinder): Bundle = device.poses.sharedMemory
    override fun getStateLink(token: IBinder, config: Bundle?): IStateLink =
        device.stateLink.also { if (it["connectedState"] == null) it["connectedState"] = false }
    override fun getKeyboardType(): String = "stand-in"
    override fun getKeyboardInfo(token: IBinder): Bundle = KeyboardInfo(1L, Vector3(0.4f, 0.02f, 0.15f),
        KeyboardInfo.XR_KEYBOARD_TRACKING_EXISTS_BIT_FB or
            (if (token in clients) KeyboardInfo.XR_KEYBOARD_TRACKING_CONNECTED_BIT_FB else 0L), "stand-in").toBundle()
}

/**
 * The notify device: its provider answers the client calls ("start" with its result) and keeps
 * each device type started and the data sent to it.
 */
class NotifyDevices : INotifyDeviceManager.Stub() {
    val started = mutableMapOf<Int, Int>()
    val data = mutableListOf<Pair<Int, String>>()
    val client = object : IVRNotifyDeviceClient.Stub() {
        override fun getSharedMemory(): Bundle? = null
        override fun call(api: String, method: String, input: Bundle): Bundle = Bundle().also {
            if (method == "start") started[input.getInt("deviceType")] = input.getInt("size")
            VRRuntime.record("notify device $method ${input.getInt("deviceType")}")
            it.putBoolean("result", method == "start")
        }
        override fun notify(api: String, method: String, input: Bundle) {
            val type = input.getInt("deviceType")
            when (method) {
                "stop" -> started.remove(type)
                "updateData" -> if (type in started) data.add(type to input.getString("data")!!)
            }
        }
    }
    val provider = object : INotifyDeviceProvider { override fun asBinder(): IBinder = client }
    val listeners = Listeners<IVRNotifyDeviceProviderListener>({ it.onAvailable(provider) })
    override fun registerListener(listener: IVRNotifyDeviceProviderListener, config: Bundle?) = listeners.add(listener)
    override fun unregisterListener(listener: IVRNotifyDeviceProviderListener) = listeners.remove(listener)
}

/** This family's services by the canonical names of their interfaces. */
class Peripherals {
    val services = arrayOf<Pair<String, IBinder>>(
        IVRDevProfile::class.java.canonicalName!! to DevProfiles(),
        IOEMManager::class.java.canonicalName!! to OEMs(),
        IKeyboardManager::class.java.canonicalName!! to Keyboards(),
        INotifyDeviceManager::class.java.canonicalName!! to NotifyDevices())
}

/** The one service of type T the client service hands out. */
inline fun <reified T> VRClientService.served(): T = services.values.filterIsInstance<T>().first()
