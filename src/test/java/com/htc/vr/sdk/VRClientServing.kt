package com.htc.vr.sdk

import android.os.IBinder
import android.os.IInterface
import com.htc.vr.client.VRClient
import com.htc.vr.core.IVRClient
import com.htc.vr.core.IVRServiceManager
import java.util.concurrent.CompletableFuture

/**
 * A VRClient over the project's own client code, whose service manager hands out the given
 * Binder stubs by their interface names, as the runtime does.
 */
fun vrClientServing(vararg services: IInterface): VRClient {
    val byName = services.associate { it.asBinder().interfaceDescriptor to it.asBinder() }
    val serviceManager = object : IVRServiceManager.Stub() {
        override fun acquireService(interfaceName: String): IBinder? = byName[interfaceName]
        override fun acquireServices(interfaceName: String): List<IBinder> = listOfNotNull(byName[interfaceName])
        override fun releaseService(vrServiceInterface: IBinder) {}
    }
    val client = object : IVRClient.Stub() {
        override fun getServiceManager() = serviceManager
        override fun getCameraManager() = null
        override fun getHmdManager() = null
        override fun getLipExpressionManager() = null
        override fun getEyeExpressionManager() = null
    }
    return VRClient.createAsync(CompletableFuture.completedFuture(client)).get()!!
}
