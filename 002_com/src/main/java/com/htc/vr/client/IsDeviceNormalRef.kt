/*
 * Exposes the mIsDeviceNormal Boolean of one ElectronicHand.MgrData as a mutable property
 * reference. Get and set cast the receiver to MgrData.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class IsDeviceNormalRef(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ElectronicHand.MgrData::class.java,
    "mIsDeviceNormal",
    "getMIsDeviceNormal()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as ElectronicHand.MgrData).mIsDeviceNormal
    }

    /**
     * A null or non-Boolean value, or a receiver of another type, fails the cast and throws.
     */
    override fun set(value: Any?) {
        (receiver as ElectronicHand.MgrData).mIsDeviceNormal = value as Boolean
    }
}
