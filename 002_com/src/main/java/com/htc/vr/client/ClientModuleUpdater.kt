/*
 * Asks the VR core server whether a new client module is available and, if so, stores its APK
 * locally. updateAsync binds to the server's bootstrap service and runs checkUpdate on the binder
 * off the calling thread. Any failure becomes false, and the service is unbound once the future
 * completes either way.
 */
package com.htc.vr.client

import android.content.Intent
import com.htc.vr.core.AsyncServiceBinding
import com.htc.vr.core.IVRClientUpdateService
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CompletableFuture

internal class ClientModuleUpdater(private val mConfig: MainClientModule.Config) {
    fun updateAsync(): CompletableFuture<Boolean> {
        val intent = Intent()
            .setClassName("com.htc.vr.core.server", "com.htc.vr.core.server.VRBootstrapService")
        val binding = AsyncServiceBinding.bindAsync(mConfig.applicationContext, intent)
        return binding.future
            .thenApplyAsync { binder ->
                checkUpdate(IVRClientUpdateService.Stub.asInterface(binder))
            }
            .exceptionally {
                Logger.w("(ClientModuleUpdater) failed to update client module: ${it.cause}")
                false
            }
            .whenComplete { _, _ ->
                AsyncServiceBinding.unbind(mConfig.applicationContext, binding)
            }
    }

    internal fun checkUpdate(service: IVRClientUpdateService): Boolean {
        // The host's version code and name are sent together with fixed values. A false answer
        // ends the check with nothing written.
        val result = service.checkUpdate(
            mConfig.hostVersionCode,
            mConfig.hostVersionName,
            5003000,
            "5.3.0-u26")
        if (!result)
            return false

        val dir = File(mConfig.moduleDir, "update")
        dir.mkdirs()

        // Copy the update APK provided by the service into the module's update directory
        val apkFile = File(dir, "client-module.apk")
        // The descriptor from the service is closed by use after copying, and an existing
        // client-module.apk is overwritten.
        service.openUpdateApk().use { inputFD ->
            val input = inputFD.createInputStream()
            FileOutputStream(apkFile).use { output ->
                input.copyTo(output)
            }
        }
        return true
    }

}
