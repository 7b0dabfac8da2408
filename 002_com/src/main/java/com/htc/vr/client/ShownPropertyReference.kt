/*
 * Bound, mutable reference to a ComponentData's shown property; get and set cast the receiver to
 * ComponentData, so another receiver type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ShownPropertyReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, VRHandTracking.ComponentData::class.java, "shown", "getShown()Ljava/lang/Boolean;", 0) {
    override fun get():Any?     = (receiver as VRHandTracking.ComponentData).shown
    override fun set(value:Any?) {(receiver as VRHandTracking.ComponentData).shown = value as Boolean?
    }
}
