/*
 * Mutable property reference to surfaceReady on a RemoteMRCastProvider.Data receiver; get and set
 * cast the bound receiver, so a receiver of any other type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SurfaceReadyProperty(target: Any?) : MutablePropertyReference0Impl(target, RemoteMRCastProvider.Data::class.java, "surfaceReady", "getSurfaceReady()Z", 0) {
  override fun get(): Any? {
    return (this.receiver as RemoteMRCastProvider.Data).surfaceReady
  }
  override fun set(value: Any?) {
    (this.receiver as RemoteMRCastProvider.Data).surfaceReady = value as Boolean
  }
}
