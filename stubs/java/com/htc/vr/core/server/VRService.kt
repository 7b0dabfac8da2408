/*
 * Stand-in for the runtime's VRService (com.htc.vr.core.server.VRService): IVRService, which
 * hands out IVRService_api1 within its API range (each client it starts gets the runtime's OEM
 * service), and the compositor, camera and asset managers.
 */
package com.htc.vr.core.server

import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import com.htc.vr.core.IVRAssetManager
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.IVRClient_api1
import com.htc.vr.core.IVRCompositor
import com.htc.vr.core.IVRCompositorListener
import com.htc.vr.core.IVRCompositorManager
import com.htc.vr.core.IVRCompositorManager as CompositorManager
import com.htc.vr.core.IVRService
import com.htc.vr.core.IVRServiceExtension_api1
import com.htc.vr.core.IVRService_api1
import com.htc.vr.sdk.RenderBase
import kotlin.concurrent.thread

class VRService : IVRService.Stub() {
    /** Registered clients with the info Bundle each registered with. */
    val clients = linkedMapOf<IBinder, Bundle?>()
    val started: MutableSet<IBinder> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val resumed = mutableSetOf<IBinder>()
    val focused = mutableSetOf<IBinder>()
    val anrReports = mutableListOf<Bundle>()
    val compositorManager = Compositors()
    val assetManager = Assets()

    override fun getMinApiVersion() = VRRuntime.minApi
    override fun getMaxApiVersion() = VRRuntime.maxApi
    override fun getApi(version: Int): IBinder? =
        if (version in VRRuntime.minApi..VRRuntime.maxApi) api1 else null

    /** The runtime's ends of the connections makeConnection handed out. */
    val connections = mutableListOf<ParcelFileDescriptor>()

    private val api1 = object : IVRService_api1.Stub() {
        override fun getApiVersion() = "5.3.0-u26"

        override fun registerClient(client: IVRClient_api1, info: Bundle?) {
            VRRuntime.record("registerClient APILevel=${info?.getInt("APILevel")} build=${info?.getString("buildVersion")}")
            clients[client.asBinder()] = info
        }

        override fun unregisterClient(client: IVRClient_api1) {
            VRRuntime.record("unregisterClient")
            clients.remove(client.asBinder())
        }

        override fun startServer(client: IVRClient_api1, validate: Boolean) {
            VRRuntime.record("startServer validate=$validate")
            check(clients.containsKey(client.asBinder())) { "startServer before registerClient" }
            started.add(client.asBinder())
            client.updateOEMInternalBinder(VRRuntime.oem)
            // The runtime is up for this client once the client's native main has registered (its
            // render thread runs): it says so then, with no external display and the screen
            // dimming left to the client.
            thread(isDaemon = true, name = "VRService") {
                while (!RenderBase.nativeMainRegistered()) {
                    if (client.asBinder() !in started) return@thread
                    Thread.sleep(20)
                }
                VRRuntime.record("serverReady")
                client.serverReady(false, false)
            }
        }

        override fun stopServer(client: IVRClient_api1) {
            VRRuntime.record("stopServer")
            started.remove(client.asBinder())
        }

        override fun resumeServer(client: IVRClient_api1) {
            VRRuntime.record("resumeServer")
            resumed.add(client.asBinder())
        }

        override fun suspendServer(client: IVRClient_api1) {
            VRRuntime.record("suspendServer")
            resumed.remove(client.asBinder())
        }

        override fun notifyClientFocusd(client: IVRClient_api1, focused: Boolean) {
            VRRuntime.record("notifyClientFocusd $focused")
            if (focused) this@VRService.focused.add(client.asBinder()) else this@VRService.focused.remove(client.asBinder())
        }

        override fun makeConnection(): ParcelFileDescriptor =
            ParcelFileDescriptor.createSocketPair().also { connections.add(it[0]) }[1]

        override fun getConfigBundle(key: String?): Bundle? =
            VRRuntime.configs[key]?.let { Bundle().apply { putString(key, it) } }

        override fun getConfigData(fileName: String?): String? = VRRuntime.configs[fileName]

        override fun getExtension_2(): IVRServiceExtension_api1 = object : IVRServiceExtension_api1.Stub() {
            // The runtime holds no controller models here.
            override fun getControllerModelFileDescriptor(type: Int): AssetFileDescriptor? = null
        }

        override fun getClientConfiguration(client: IVRClient_api1): Bundle = VRRuntime.clientConfiguration.toBundle()

        override fun getCompositorManager(client: IVRClient_api1): IVRCompositorManager = compositorManager

        override fun getCameraManager(client: IVRClient_api1): IVRCameraManager = VRRuntime.clientService.cameras

        override fun getAssetManager(client: IVRClient_api1): IVRAssetManager = assetManager

        override fun getPluginModule(client: IVRClient_api1, moduleName: String?): IBinder? = null

        override fun doANRNotify(info: Bundle) {
            VRRuntime.record("doANRNotify")
            anrReports.add(info)
        }
    }

    /** Compositors registered with the runtime, told to each subscribed listener. */
    class Compositors : CompositorManager.Stub() {
        val compositors = linkedMapOf<IVRCompositor, Bundle?>()
        val listeners = mutableListOf<IVRCompositorListener>()

        override fun registerCompositor(compositor: IVRCompositor, info: Bundle?) {
            compositors[compositor] = info
            listeners.forEach { it.compositorAvailable(compositor, info) }
        }

        override fun unregisterCompositor(compositor: IVRCompositor) {
            compositors.remove(compositor)
            listeners.forEach { it.compositorUnavailable(compositor) }
        }

        override fun subscribeListener(listener: IVRCompositorListener) {
            listeners.add(listener)
            compositors.forEach { (c, info) -> listener.compositorAvailable(c, info) }
        }

        override fun unsubscribeListener(listener: IVRCompositorListener) {
            listeners.removeIf { it.asBinder() == listener.asBinder() }
        }
    }

    /** The runtime's assets: files put here by name. */
    class Assets : IVRAssetManager.Stub() {
        val files = linkedMapOf<String, java.io.File>()

        override fun list(path: String): Array<String> =
            files.keys.filter { it.startsWith("$path/") }.map { it.removePrefix("$path/") }.toTypedArray()

        override fun open(fileName: String): AssetFileDescriptor? = files[fileName]?.let {
            AssetFileDescriptor(ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY), 0, it.length())
        }
    }
}
