/*
 * Fetches the camera pose service on a background thread, converts it to IVRCameraPose and wraps
 * it with a callback that releases it through the same manager.
 */
package com.htc.vr.client

import com.htc.vr.component.IVRCameraPose
import com.htc.vr.core.ReflectionHelper
import java.util.concurrent.CompletableFuture

class VRCameraPoseManager(private val mServiceManager : VRServiceManager) {
    fun acquireFirstAsync() = CompletableFuture.supplyAsync {
        val pose = mServiceManager.acquireService(IVRCameraPose::class.java.canonicalName!!)?.let { ReflectionHelper.asInterface(it, IVRCameraPose::class.java) as IVRCameraPose }
        // The future completes with null rather than failing when no service is acquired.
        return@supplyAsync if (pose != null) VRCameraPose(pose, { mServiceManager.releaseService(pose) }) else null
    }
}
