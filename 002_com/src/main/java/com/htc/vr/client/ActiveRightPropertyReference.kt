/*
 * Bound, mutable reference to a ComponentData's activeRight property; get and set cast the
 * receiver to ComponentData, so another receiver type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ActiveRightPropertyReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, VRHandTracking.ComponentData::class.java, "activeRight", "getActiveRight()Ljava/lang/Boolean;", 0) {
    override fun get():Any?     = (receiver as VRHandTracking.ComponentData).activeRight
    override fun set(value:Any?) {(receiver as VRHandTracking.ComponentData).activeRight = value as Boolean?
    }
}
