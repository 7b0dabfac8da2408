package com.htc.vr.client

import android.os.IBinder
import android.os.IInterface
import com.htc.vr.core.IEyeExpressionManager
import com.htc.vr.core.ILipExpressionManager
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.IVRClient
import com.htc.vr.core.IVRHmdManager
import com.htc.vr.core.IVRServiceManager
import com.htc.vr.core.StateLink
import com.htc.vr.core.module.BatteryModule
import com.htc.vr.core.module.InputDeviceModule
import java.util.concurrent.CompletableFuture

/** A VRClient on a server stub whose service manager hands out each service by its interface's name. */
fun stubVRClient(vararg services: IInterface): VRClient {
    val byName = services.associate { it.asBinder().interfaceDescriptor to it.asBinder() }
    val serviceManager = object : IVRServiceManager.Stub() {
        override fun acquireService(interfaceName: String) = byName[interfaceName]
        override fun acquireServices(interfaceName: String) = listOfNotNull(byName[interfaceName])
        override fun releaseService(vrServiceInterface: IBinder) = Unit
    }
    val client = object : IVRClient.Stub() {
        override fun getServiceManager() = serviceManager
        override fun getCameraManager(): IVRCameraManager? = null
        override fun getHmdManager(): IVRHmdManager? = null
        override fun getLipExpressionManager(): ILipExpressionManager? = null
        override fun getEyeExpressionManager(): IEyeExpressionManager? = null
    }
    return VRClient.createAsync(CompletableFuture.completedFuture(client)).get()!!
}

/** The server side of a device's states, with the input and battery modules the client reads. */
fun stubDeviceStates() = StateLink().also { InputDeviceModule.Proxy(it); BatteryModule.Proxy(it) }
