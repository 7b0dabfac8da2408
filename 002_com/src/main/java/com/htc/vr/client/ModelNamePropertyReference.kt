/*
 * Bound, mutable reference to a ManagerData's modelName property; get and set cast the receiver to
 * ManagerData, so another receiver type throws ClassCastException.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ModelNamePropertyReference(receiver: Any?) :
    MutablePropertyReference0Impl(receiver, VRHandTracking.ManagerData::class.java, "modelName", "getModelName()Ljava/lang/String;", 0) {
    override fun get():Any?     = (receiver as VRHandTracking.ManagerData).modelName
    override fun set(value:Any?) {(receiver as VRHandTracking.ManagerData).modelName = value as String?
    }
}
