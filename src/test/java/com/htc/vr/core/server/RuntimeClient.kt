package com.htc.vr.core.server

import android.app.Application
import android.os.Looper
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

/** Waits up to five seconds for the condition, letting the main looper run meanwhile, as a device would. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    assertTrue(condition())
}
