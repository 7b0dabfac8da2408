/*
 * Stand-in for the runtime's VRClientService (com.htc.vr.core.server.VRClientService): IVRClient
 * and its IVRServiceManager, which hands out each device manager by its interface name.
 */
package com.htc.vr.core.server

import android.os.IBinder
import com.htc.vr.core.IEyeExpressionManager
import com.htc.vr.core.ILipExpressionManager
import com.htc.vr.core.IVRCameraManager
import com.htc.vr.core.IVRClient
import com.htc.vr.core.IVRControllerManager
import com.htc.vr.core.IVRDisplayManager
import com.htc.vr.core.IVRHmdManager
import com.htc.vr.core.IVRServiceManager

class VRClientService : IVRClient.Stub() {
    val hmds = HmdManager()
    val display = DisplayManager()
    val controllers = ControllerManager()
    val cameras = Cameras()
    val lipExpressions = LipExpressions()
    val eyeExpressions = EyeExpressions()

    /** Each service by the canonical name of its interface. */
    val services: MutableMap<String, IBinder> = linkedMapOf(
        IVRDisplayManager::class.java.canonicalName!! to display,
        IVRControllerManager::class.java.canonicalName!! to controllers,
        *Peripherals().services,
        *Hands().services,
        com.htc.vr.component.IVREyeTrackerManager::class.java.canonicalName!! to EyeTrackers(),
        com.htc.vr.core.IVRLipExpManager::class.java.canonicalName!! to LipExpManager(),
        com.htc.vr.core.IARDeviceManager::class.java.canonicalName!! to ARDevices(),
        com.htc.vr.component.scene.IVRScene::class.java.canonicalName!! to Scene(),
        *Trackers().services,
        com.htc.vr.component.IVRCameraPose::class.java.canonicalName!! to CameraPose(),
        com.htc.vr.core.IMRCastManager::class.java.canonicalName!! to MRCasts(),
        com.htc.vr.core.IRemoteMRCastManager::class.java.canonicalName!! to RemoteMRCasts(),
    )
    val released = mutableListOf<IBinder>()

    private val serviceManager = object : IVRServiceManager.Stub() {
        override fun acquireService(name: String): IBinder? =
            services[name].also { VRRuntime.record("acquireService $name -> ${if (it == null) "none" else "served"}") }

        override fun acquireServices(name: String): List<IBinder> = listOfNotNull(services[name])

        override fun releaseService(binder: IBinder) { released.add(binder) }
    }

    override fun getServiceManager(): IVRServiceManager = serviceManager
    override fun getCameraManager(): IVRCameraManager = cameras
    override fun getHmdManager(): IVRHmdManager = hmds
    override fun getLipExpressionManager(): ILipExpressionManager = lipExpressions
    override fun getEyeExpressionManager(): IEyeExpressionManager = eyeExpressions
}
