/*
 * Wraps the mLeftConnectionState Boolean of a single ElectronicHand.DeviceData as a property
 * reference that can be both read and written.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * The descriptor "()Z" marks a getter that takes no arguments and returns a boolean.
 */
private class LeftConnectionStateRef2(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ElectronicHand.DeviceData::class.java,
    "mLeftConnectionState",
    "getMLeftConnectionState()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as ElectronicHand.DeviceData).mLeftConnectionState
    }

    override fun set(value: Any?) {
        (receiver as ElectronicHand.DeviceData).mLeftConnectionState = value as Boolean
    }
}
