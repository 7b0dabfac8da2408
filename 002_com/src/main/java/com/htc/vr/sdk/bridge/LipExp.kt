/*
 * Connects a remote lip-expression client to a native module for a single device, with no joint
 * configuration. The native handle is created first and given the remote's current active state,
 * and only then is this object registered for availability callbacks. Lifecycle calls go through a
 * BaseComponent wrapping the remote's start, stop and close, while availability changes toggle the
 * native flag and push connected or disconnected events.
 */
package com.htc.vr.sdk.bridge

import android.os.Bundle
import com.htc.vr.client.Logger
import com.htc.vr.client.VRLipExp

@Suppress("UNUSED")
class LipExp constructor(remote: VRLipExp, fnPushEvent: (event: Int, ts: Long, devtype: Int, devno: Int)->Boolean, fnAbnormal: ()->Unit):
    VRLipExp.AvailableListener,
    AutoCloseable
{
    val remote = remote
    val fnPushEvent = fnPushEvent
    val fnAbnormal = fnAbnormal
    val base = BaseComponent({remote.start()}, {remote.stop()}, {remote.close()}, {})
    val handle = run {
        nCreate(this)
    }

    init {
        Logger.d("liplc lipu [LipExp] handle = " + handle + ", activeLip={" + remote.isActive() + ")")
        nSetActive(handle, remote.isActive())
        remote.setAvailableListener(this)
    }

    data class Information(val name: Int, val cap: Long)

    companion object {
        init {
            nInit()
        }

        @JvmStatic external private fun nCreate(module: LipExp): Long
        @JvmStatic external private fun nDestroy(handle: Long)
        @JvmStatic external private fun nSetActive(handle: Long, is_active: Boolean)
        @JvmStatic external private fun nInit()
    }

    fun start(): Boolean
    {
        Logger.d("liplc [LipExp] start")
        return base.startByNative(Bundle())
    }
    fun stop()
    {
        Logger.d("liplc [LipExp] stop")
        base.stopByNative()
    }

    override fun close() {
        // The native handle is freed before the base closes the remote.
        nDestroy(handle)
        base.close()
    }

    fun getBuffer(): java.nio.ByteBuffer? {
        try {
            return remote.getBuffer()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A failure reading the remote buffer is logged and returned as null.
            return null
        }
    }

    override fun onAbnormal() {
        fnAbnormal()
    }

    override fun onAvailable() {
        Logger.d("lipu [LipExp] onAvailable " )
        nSetActive(handle, true)
        pushEvent(WvrEventType.DeviceConnected, System.nanoTime())
    }

    override fun onUnavailable() {
        Logger.d("lipu [LipExp] onUnavailable " )
        nSetActive(handle, false)
        pushEvent(WvrEventType.DeviceDisconnected, System.nanoTime())
    }

    private fun pushEvent(event: WvrEventType, ts: Long) {
        // Every event is tagged with the lip-expression device type and device number 0.
        fnPushEvent(event.value, ts, WvrDeviceType.LipExpression.value, 0)
    }

}
