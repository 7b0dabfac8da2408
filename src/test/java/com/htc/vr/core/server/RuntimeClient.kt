package com.htc.vr.core.server

import android.app.Application
import android.os.Looper
import com.htc.vr.client.VRClient
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Installs the runtime stand-in and binds a VRClient to it through the client's own bindAsync. */
fun bindToRuntime(app: Application): VRClient {
    VRRuntime.install(app)
    val pending = VRClient.bindAsync(app)
    shadowOf(Looper.getMainLooper()).idle()
    return pending.get(5, TimeUnit.SECONDS)!!
}
