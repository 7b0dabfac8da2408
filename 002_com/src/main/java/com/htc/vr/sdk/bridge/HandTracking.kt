/*
 * Connects a remote hand-tracking client to a native module through a handle. Properties
 * initialise in declaration order: the remote's joint configuration becomes per-joint capability
 * masks, the native handle is created from them, and both hands' active states are pushed to it.
 * Only after that is this object registered as the availability listener, so callbacks never run
 * before the handle exists. Start, stop and close go through a BaseComponent built on the remote's
 * lifecycle calls, and availability changes update the native active flag and become connected or
 * disconnected events.
 */
package com.htc.vr.sdk.bridge

import android.os.Bundle
import com.htc.vr.client.Logger
import com.htc.vr.client.VRHandTracking
import com.htc.vr.hand.Hand

@Suppress("UNUSED")
class HandTracking constructor(remote: VRHandTracking, fnPushEvent: (event: Int, ts: Long, devtype: Int, devno: Int)->Boolean, fnAbnormal: ()->Unit):
    VRHandTracking.AvailableListener,
    AutoCloseable
{
    val remote = remote
    val fnPushEvent = fnPushEvent
    val fnAbnormal = fnAbnormal
    val base = BaseComponent({remote.start()}, {remote.stop()}, {remote.close()}, {})
    val handle = run {
        var joints = ArrayList<Information>()
        val configuration = remote.configuration()
        configuration?.let {
            for ((jointKey, jointSupport) in it.supportedJoint) {
                // bitmask of the fields this joint supports
                var cap = 0L
                // Each supported field sets the bit at its value, so fields with values 0 and 3
                // give cap 0b1001, which is 9.
                jointSupport.supportedFiled.forEach { cap = cap or (1L shl it.value) }
                // Joints with no supported fields are left out of the native list.
                if (cap != 0L)
                    joints.add(Information(jointKey.value, cap))
            }
        }
        // With no configuration the joint list is empty and the pinch threshold falls back to 0.7.
        nCreate(this, joints.toArray(Array<Information>(joints.size, {i-> Information(0, 0)})) , configuration?.pinchStrengthThreshold ?: 0.7f)
    }

    init {
        Logger.d("[HandTracking] handle = " + handle + ", active(right, left)={" + remote.isActive(Hand.LEFT) + ", " + remote.isActive(Hand.RIGHT) + ")")
        nSetActive(handle, getDeviceType(Hand.LEFT).value, remote.isActive(Hand.LEFT))
        nSetActive(handle, getDeviceType(Hand.RIGHT).value, remote.isActive(Hand.RIGHT))
        remote.setAvailableListener(this)
    }

    data class Information(val name: Int, val cap: Long)

    companion object {
        /**
         * Runs once when the class is first loaded, so native setup happens before any instance
         * calls nCreate.
         */
        init {
            nInit()
        }

        @JvmStatic external private fun nCreate(module: HandTracking, informations: Array<Information>, pinchThreshold: Float): Long
        @JvmStatic external private fun nDestroy(handle: Long)
        @JvmStatic external private fun nSetActive(handle: Long, which: Int, is_active: Boolean)
        @JvmStatic external private fun nInit()
    }

    fun start(): Boolean
    {
        return base.startByNative(Bundle())
    }
    fun stop()
    {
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
            return null
        }
    }

    private fun getDeviceType(which: Hand): WvrDeviceType {
        return when (which) {
            Hand.RIGHT -> WvrDeviceType.NaturalHand_Right
            Hand.LEFT -> WvrDeviceType.NaturalHand_Left
        }
    }

    override fun onAbnormal() {
        fnAbnormal()
    }

    override fun onModelChanged() {
    }

    override fun onAvailable(which: Hand) {
        val devType = getDeviceType(which)
        Logger.d("[HandTracking] onAvailable($which), devType=$devType")
        nSetActive(handle, devType.value, true)
        pushEvent(WvrEventType.DeviceConnected, System.nanoTime(), devType)
    }

    override fun onUnavailable(which: Hand) {
        val devType = getDeviceType(which)
        Logger.d("[HandTracking] onUnavailable($which), devType=$devType")
        nSetActive(handle, devType.value, false)
        pushEvent(WvrEventType.DeviceDisconnected, System.nanoTime(), devType)
    }

    private fun pushEvent(event: WvrEventType, ts: Long, devType: WvrDeviceType = WvrDeviceType.Invalid) {
        // The device number is always 0 and the push result is not used.
        fnPushEvent(event.value, ts, devType.value, 0)
    }

}
