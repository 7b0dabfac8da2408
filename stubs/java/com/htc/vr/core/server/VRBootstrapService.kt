/*
 * Stand-in for the runtime's VRBootstrapService (com.htc.vr.core.server.VRBootstrapService): what
 * the client's ClientModuleUpdater binds there, IVRClientUpdateService. An update waits only when
 * one is put here, with a version newer than the client module asking.
 */
package com.htc.vr.core.server

import android.content.res.AssetFileDescriptor
import android.os.ParcelFileDescriptor
import com.htc.vr.core.IVRClientUpdateService
import java.io.File

class VRBootstrapService : IVRClientUpdateService.Stub() {
    /** An update of the client module the runtime holds: its version code and APK. */
    var update: Pair<Int, File>? = null

    override fun checkUpdate(hostVersionCode: Int, hostVersionName: String?, sdkVersionCode: Int, sdkVersionName: String?): Boolean {
        val waiting = update?.let { it.first > sdkVersionCode } ?: false
        VRRuntime.record("checkUpdate host=$hostVersionCode sdk=$sdkVersionCode -> $waiting")
        return waiting
    }

    override fun openUpdateApk(): AssetFileDescriptor? = update?.second?.let {
        AssetFileDescriptor(ParcelFileDescriptor.open(it, ParcelFileDescriptor.MODE_READ_ONLY), 0, it.length())
    }
}
