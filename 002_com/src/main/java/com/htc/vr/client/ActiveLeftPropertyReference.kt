/*
 * Bound, mutable reference to a ComponentData's activeLeft property; get and set cast the receiver
 * to ComponentData, so another receiver type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ActiveLeftPropertyReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, VRHandTracking.ComponentData::class.java, "activeLeft", "getActiveLeft()Ljava/lang/Boolean;", 0) {
    override fun get():Any?     = (receiver as VRHandTracking.ComponentData).activeLeft
    override fun set(value:Any?) {(receiver as VRHandTracking.ComponentData).activeLeft = value as Boolean?
    }
}
