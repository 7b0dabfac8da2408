/*
 * A mutable property reference bound to one Data object's proximityState: get reads that field,
 * and set writes it, failing unless given a Boolean.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ProximityStateReference(value: VROEMProvider.Data): MutablePropertyReference0Impl(
    value, VROEMProvider.Data::class.java, "proximityState", "getProximityState()Z", 0
) {
    private var mValue = value

    override fun get(): Any? {
        return mValue.proximityState
    }

    override fun set(value: Any?) {
        mValue.proximityState = value as Boolean
    }
}
