/*
 * Mutable reference bound to remoteDeviceReady on an MRCastProvider.Data receiver. get and set
 * cast the receiver and the value, so a wrong type or null throws.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

// 远程设备初始化状态
internal class RemoteDeviceReadyReference(provider: Any?) : MutablePropertyReference0Impl(provider, MRCastProvider.Data::class.java, "remoteDeviceReady", "getRemoteDeviceReady()Z", 0) {
    override fun get(): Any = (receiver as MRCastProvider.Data).remoteDeviceReady

    override fun set(value: Any?) {
        (receiver as MRCastProvider.Data).remoteDeviceReady = value as Boolean
    }
}
