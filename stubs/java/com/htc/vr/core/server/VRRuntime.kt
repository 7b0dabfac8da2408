/*
 * Stand-in for the VR runtime app com.htc.vr.core.server (VRService, VRClientService,
 * VROverlayServiceManager, VRBootstrapService, the OEM service) and the plug-in kit's WVRPluginkitService, which
 * run on a headset and cannot be had here. Test class path only: the tests and the start install
 * it into Robolectric, so the code's own bindService calls reach these Binder stubs.
 */
package com.htc.vr.core.server

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.htc.vr.core.VRClientConfiguration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The runtime's state: its services and what clients told it. `install` registers each service
 * under the component the code binds, and the runtime package with its version.
 */
object VRRuntime {
    const val PACKAGE = "com.htc.vr.core.server"
    const val VERSION_CODE = 5003000
    /** The runtime's uid: it is installed as a system app. */
    const val UID = 10090
    private const val TAG = "VRRuntime"

    /** The service API range VRService accepts. */
    var minApi = 1
    var maxApi = 1

    /** What the runtime tells each client to use: its own compositor or not, and so on. */
    var clientConfiguration = VRClientConfiguration()

    /** Config files the runtime serves through getConfigData, by name. */
    val configs = mutableMapOf<String, String>()

    /** What the runtime was asked, in order: "registerClient", "startServer", ... */
    val calls = mutableListOf<String>()

    lateinit var vrService: VRService
    lateinit var clientService: VRClientService
    lateinit var overlayManager: VROverlayServiceManager
    lateinit var bootstrap: VRBootstrapService
    lateinit var oem: OEMService
    lateinit var pluginkit: WVRPluginkitService

    fun record(call: String) {
        Log.i(TAG, call)
        synchronized(calls) { calls.add(call) }
    }

    @JvmStatic
    @JvmOverloads
    fun install(app: Application, pluginPackage: String = PACKAGE): VRRuntime {
        calls.clear()
        configs.clear()
        clientConfiguration = VRClientConfiguration()
        val info = PackageInfo().apply {
            packageName = PACKAGE
            @Suppress("DEPRECATION")
            versionCode = VERSION_CODE
            versionName = "5.3.0-u26"
            applicationInfo = ApplicationInfo().apply {
                packageName = PACKAGE
                uid = UID
                flags = ApplicationInfo.FLAG_SYSTEM
                metaData = Bundle().apply { putInt("maxWaveServerVersion", VERSION_CODE) }
            }
        }
        shadowOf(app.packageManager).installPackage(info)
        shadowOf(app.packageManager).setNameForUid(UID, PACKAGE)

        vrService = VRService()
        clientService = VRClientService()
        overlayManager = VROverlayServiceManager()
        bootstrap = VRBootstrapService()
        oem = OEMService()
        pluginkit = WVRPluginkitService()
        register(app, PACKAGE, "$PACKAGE.VRService", vrService)
        register(app, PACKAGE, "$PACKAGE.VRClientService", clientService)
        register(app, PACKAGE, "$PACKAGE.VROverlayServiceManager", overlayManager)
        register(app, PACKAGE, "$PACKAGE.VRBootstrapService", bootstrap)
        register(app, pluginPackage, "com.htc.vr.sdk.pluginkit.WVRPluginkitService", pluginkit)
        return this
    }

    /** One of the app's own services, created and bound as Android would on the first bind. */
    @JvmStatic
    fun <T : Service> host(app: Application, cls: Class<T>): T {
        val intent = Intent(app, cls)
        val service = Robolectric.buildService(cls, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, cls), service.onBind(intent))
        return service
    }

    private fun register(app: Application, pkg: String, cls: String, binder: IBinder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setClassName(pkg, cls), ComponentName(pkg, cls), binder)
    }
}
