/*
 * Stand-in for the runtime's camera pose service (IVRCameraPose). The camera itself is served by
 * Faces.kt. The pose is the headset camera's, a little ahead of the headset, written into real
 * shared memory with MotionTrackingData while some client has it started.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import com.htc.vr.component.IVRCameraPose

class CameraPose : IVRCameraPose.Stub() {
    val clients = mutableSetOf<IBinder>()
    val device by lazy {
        VRRuntime.clientService.hmds.hmd.device.pose.position!!.let {
            TrackedDevice("camera pose", TrackedDevice.at(it.x, it.y, it.z - 0.1f))
        }
    }

    override fun getSharedMemory(): Bundle = device.poses.sharedMemory

    override fun start(token: IBinder): Boolean {
        if (clients.isEmpty()) device.connect()
        return clients.add(token)
    }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) device.disconnect()
    }
}
