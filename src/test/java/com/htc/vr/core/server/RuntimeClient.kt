package com.htc.vr.core.server

import android.app.Application
import android.os.Looper
import com.htc.vive.rrclient.RRCustomOverlayService
import com.htc.vive.rrclient.RRSystemOverlayService
import com.htc.vr.client.VRClient
import org.robolectric.Shadows.shadowOf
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

/** Waits up to five seconds for the condition, letting the main looper run meanwhile, as a device would. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    assertTrue(condition())
}
