/*
 * Exposes the active field of a bound RemoteTracker.Data as a mutable property reference; get and
 * set cast the receiver and the value, and throw on a wrong type.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ActiveProperty(target: Any?) : MutablePropertyReference0Impl(target,
        RemoteTracker.Data::class.java,
        "active",
        "getActive()Ljava/lang/Boolean;",
        0
    ) {
    override fun get(): Any? {
        return (receiver as RemoteTracker.Data).active
    }

    override fun set(value: Any?) {
        (receiver as RemoteTracker.Data).active = value as Boolean?
    }
}
