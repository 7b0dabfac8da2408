/*
 * Binds a mutable property reference to the ipd property of one VRDisplay.DeviceData, reading and
 * writing it through the bound receiver.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class IpdPropertyReference(deviceData: Any?) : MutablePropertyReference0Impl(deviceData, VRDisplay.DeviceData::class.java, "ipd", "getIpd()F", 0) {
    override fun get(): Any? = (receiver as VRDisplay.DeviceData).ipd

    /**
     * A non-Float value makes the cast throw before any write happens.
     */
    override fun set(value: Any?) {
        (receiver as VRDisplay.DeviceData).ipd = value as Float
    }
}
