package com.htc.vr.core.server

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Looper
import com.htc.vive.rrclient.RRClient
import com.htc.vive.rrclient.RRCustomOverlayService
import com.htc.vive.rrclient.RRSystemOverlayService
import com.htc.vr.client.VRClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertTrue
import java.util.concurrent.TimeUnit

/** Installs the runtime stand-in and binds a VRClient to it through the client's own bindAsync. */
fun bindToRuntime(app: Application): VRClient {
    VRRuntime.install(app)
    val pending = VRClient.bindAsync(app)
    shadowOf(Looper.getMainLooper()).idle()
    return pending.get(5, TimeUnit.SECONDS)!!
}

/** Installs the runtime stand-in and hosts the app's two overlay services, which RRClient's start binds. */
fun installRuntimeForRRClient(app: Application) {
    VRRuntime.install(app)
    VRRuntime.host(app, RRSystemOverlayService::class.java)
    VRRuntime.host(app, RRCustomOverlayService::class.java)
}

/**
 * RRClient's start as on a headset: the runtime installed (with the config files given),
 * create/start/resume, then the display hands the activity its surface and the render thread
 * starts. The app is debuggable, so the main-thread watchdog stays off while the looper waits for
 * the test.
 */
fun startRRClientWithSurface(app: Application, configs: Map<String, String> = emptyMap()): ActivityController<RRClient> {
    app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    installRuntimeForRRClient(app)
    VRRuntime.configs.putAll(configs)
    return Robolectric.buildActivity(RRClient::class.java).setup().also { DisplaySurface.ready(it.get()) }
}

/** Waits up to five seconds for the condition, letting the main looper run meanwhile, as a device would. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    assertTrue(condition())
}
