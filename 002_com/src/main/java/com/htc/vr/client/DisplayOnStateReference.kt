/*
 * A mutable property reference bound to one Data object's displayOnState: get reads that field,
 * and set writes it, failing unless given a Boolean.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DisplayOnStateReference(value: VROEMProvider.Data): MutablePropertyReference0Impl(
    value, VROEMProvider.Data::class.java, "displayOnState", "getDisplayOnState()Z", 0
) {
    private var mValue = value

    override fun get(): Any? {
        return mValue.displayOnState
    }

    override fun set(value: Any?) {
        mValue.displayOnState = value as Boolean
    }

}
