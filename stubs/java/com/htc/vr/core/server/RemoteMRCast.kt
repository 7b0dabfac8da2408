/*
 * Stand-in for the runtime's remote MR cast service (IRemoteMRCastManager with its
 * IRemoteMRCastProvider): the client writes the cast camera's pose into its own shared memory, and
 * the provider reads it from there once told "PoseUpdated". The surface is ready on the state link
 * while the client streams to it; the content is ready once a pose has come.
 */
package com.htc.vr.core.server

import android.os.Bundle
import android.os.IBinder
import android.view.Surface
import com.htc.vr.MotionTracking
import com.htc.vr.component.IRemoteMRCastProvider
import com.htc.vr.core.IRemoteMRCastManager
import com.htc.vr.core.IRemoteMRCastProviderClient
import com.htc.vr.core.IRemoteMRCastProviderListener
import com.htc.vr.core.IStateLink
import com.htc.vr.core.RemoteMRCastProviderInfo
import com.htc.vr.core.StateLink
import com.htc.vr.ext.toBundle
import com.htc.vr.shm.MotionTrackingData

class RemoteMRCastProvider : IRemoteMRCastProvider.Stub() {
    val clients = mutableSetOf<IBinder>()
    val readers = mutableMapOf<IBinder, MotionTrackingData>()
    val stateLink = StateLink().also { it["surfaceReady"] = false; it["contentReady"] = false }
    /** The last pose read from a client's shared memory. */
    val pose = MotionTracking()

    override fun getProviderInfo(token: IBinder): Bundle =
        RemoteMRCastProviderInfo("stand-in", supportedPose = true, pkgName = VRRuntime.PACKAGE).toBundle()
    override fun getStateLink(token: IBinder): IStateLink = stateLink
    override fun start(token: IBinder, config: Bundle?): Boolean = clients.add(token)

    override fun register(token: IBinder, client: IRemoteMRCastProviderClient, bundle: Bundle?) {
        readers[token] = MotionTrackingData(client.sharedMemory)
    }

    override fun unregister(token: IBinder, client: IRemoteMRCastProviderClient) { readers.remove(token) }

    override fun stop(token: IBinder) {
        clients.remove(token)
        if (clients.isEmpty()) { stateLink["surfaceReady"] = false; stateLink["contentReady"] = false }
    }

    override fun startStreaming(token: IBinder, surface: Surface?, config: Bundle?): Bundle {
        stateLink["surfaceReady"] = surface != null
        return Bundle()
    }

    override fun stopStreaming(token: IBinder): Bundle = Bundle().also { stateLink["surfaceReady"] = false }
    override fun startRecording(token: IBinder): Bundle = Bundle()
    override fun stopRecording(token: IBinder): Bundle = Bundle()
    // The stand-in knows no extra methods.
    override fun call(token: IBinder, method: String?, arg: String?, extra: Bundle?): Bundle? = null

    override fun notify(token: IBinder, method: String?, arg: String?, extra: Bundle?) {
        if (method == "PoseUpdated" && readers[token]?.getRawBuffer(pose) == true) stateLink["contentReady"] = true
    }
}

class RemoteMRCasts : IRemoteMRCastManager.Stub() {
    val provider = RemoteMRCastProvider()
    val listeners = Listeners<IRemoteMRCastProviderListener>({ it.onAvailable(provider) })
    override fun registerListener(listener: IRemoteMRCastProviderListener, config: Bundle?) = listeners.add(listener)
    override fun unregisterListener(listener: IRemoteMRCastProviderListener) = listeners.remove(listener)
}
