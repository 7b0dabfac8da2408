/*
 * Mutable property reference to contentReady on a RemoteMRCastProvider.Data receiver; get and set
 * cast the bound receiver, so a receiver of any other type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ContentReadyProperty(target: Any?) : MutablePropertyReference0Impl(target, RemoteMRCastProvider.Data::class.java, "contentReady", "getContentReady()Z", 0) {
  override fun get(): Any? {
    return (this.receiver as RemoteMRCastProvider.Data).contentReady
  }
  override fun set(value: Any?) {
    (this.receiver as RemoteMRCastProvider.Data).contentReady = value as Boolean
  }
}
