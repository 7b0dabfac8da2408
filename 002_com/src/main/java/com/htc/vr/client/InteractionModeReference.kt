/*
 * A mutable property reference bound to one Data object's interactionMode; get and set go straight
 * to that field, and set accepts null or an InteractionMode.Type.
 */
package com.htc.vr.client

import com.htc.vr.InteractionMode
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class InteractionModeReference(value: VROEMProvider.Data): MutablePropertyReference0Impl(
    value, VROEMProvider.Data::class.java, "interactionMode",
    "getInteractionMode()Lcom/htc/vr/InteractionMode\$Type;", 0
) {
    private var mValue = value

    override fun get(): Any? {
        return mValue.interactionMode
    }

    override fun set(value: Any?) {
        mValue.interactionMode = value as InteractionMode.Type?
    }
}
