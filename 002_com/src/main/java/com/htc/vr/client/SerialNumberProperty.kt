/*
 * Exposes the serialNumber field of a bound RemoteTracker.Data as a mutable property reference;
 * get and set cast the receiver and the value, and throw on a wrong type.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SerialNumberProperty(target: Any?) : MutablePropertyReference0Impl(
    target,
    RemoteTracker.Data::class.java,
    "serialNumber",
    "getSerialNumber()Ljava/lang/String;",
    0
) {
    override fun get(): Any? {
        return (receiver as RemoteTracker.Data).serialNumber
    }

    override fun set(value: Any?) {
        (receiver as RemoteTracker.Data).serialNumber = value as String?
    }
}
