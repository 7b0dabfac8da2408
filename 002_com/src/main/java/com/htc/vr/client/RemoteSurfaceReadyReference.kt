/*
 * Mutable reference bound to remoteSurfaceReady on an MRCastProvider.Data receiver. get and set
 * cast the receiver and the value, so a wrong type or a null throws.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

// 远程Surface初始化状态
internal class RemoteSurfaceReadyReference(provider: Any?) : MutablePropertyReference0Impl(provider, MRCastProvider.Data::class.java, "remoteSurfaceReady", "getRemoteSurfaceReady()Z", 0) {
    override fun get(): Any = (receiver as MRCastProvider.Data).remoteSurfaceReady

    override fun set(value: Any?) {
        (receiver as MRCastProvider.Data).remoteSurfaceReady = value as Boolean
    }
}
