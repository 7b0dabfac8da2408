/*
 * Stand-in for the runtime's OEM service (vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1), which
 * VRService hands each client it starts (IVRClient_api1.updateOEMInternalBinder). It keeps the
 * client that registers, with the data it registers with, and the screenshots it is sent; through
 * asRuntime a caller asks the registered client for a screen record, stream, screenshot or cast
 * config as the runtime does, with the runtime's uid as the calling uid.
 */
package com.htc.vr.core.server

import android.graphics.Bitmap
import android.os.Binder
import android.os.Bundle
import org.robolectric.shadows.ShadowBinder
import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1
import vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1

class OEMService : IVRCustomizedOEMService_api1.Stub() {
    @Volatile var client: IVRCustomizedOEMClient_api1? = null
    var clientData: Bundle? = null
    /** Each screenshot a client sent, null for an empty one. */
    val screenshots = mutableListOf<Bitmap?>()

    override fun getApiVersion() = "5.3.0-u26"

    override fun registerClient(listener: IVRCustomizedOEMClient_api1) { registerClientDataLocked(listener, null) }

    override fun unregisterClient() {
        VRRuntime.record("OEM client unregistered")
        client = null
        clientData = null
    }

    override fun setScreenshotBitmap(bmp: Bitmap?) {
        VRRuntime.record("screenshot ${bmp?.let { "${it.width}x${it.height}" }}")
        synchronized(screenshots) { screenshots.add(bmp) }
    }

    override fun registerClientLocked(listener: IVRCustomizedOEMClient_api1) = registerClientDataLocked(listener, null)

    override fun unregisterClientLocked(listener: IVRCustomizedOEMClient_api1): Boolean =
        (client?.asBinder() == listener.asBinder()).also { if (it) unregisterClient() }

    override fun registerClientDataLocked(listener: IVRCustomizedOEMClient_api1, predata: Bundle?): Boolean {
        VRRuntime.record("OEM client registered")
        clientData = predata
        client = listener
        return true
    }

    /** Calls the registered client as the runtime, whose uid the client checks. */
    fun <T> asRuntime(request: (IVRCustomizedOEMClient_api1) -> T): T {
        val caller = Binder.getCallingUid()
        ShadowBinder.setCallingUid(VRRuntime.UID)
        try {
            return request(client!!)
        } finally {
            ShadowBinder.setCallingUid(caller)
        }
    }
}
