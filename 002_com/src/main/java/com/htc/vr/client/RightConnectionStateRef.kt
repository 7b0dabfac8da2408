/*
 * A bound, mutable reference to the mRightConnectionState Boolean of one
 * ElectronicHand.DeviceData. Both get and set cast the receiver before touching the field.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class RightConnectionStateRef(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ElectronicHand.DeviceData::class.java,
    "mRightConnectionState",
    "getMRightConnectionState()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as ElectronicHand.DeviceData).mRightConnectionState
    }

    /**
     * If the receiver is not DeviceData, or the value is null or not a Boolean, the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as ElectronicHand.DeviceData).mRightConnectionState = value as Boolean
    }
}
