/*
 * Wraps the mAttachOnController Boolean of a single ElectronicHand.MgrData instance as a readable
 * and writable property reference.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * "()Z" is the JVM descriptor of a getter that takes no arguments and returns boolean.
 */
private class AttachOnControllerRef3(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ElectronicHand.MgrData::class.java,
    "mAttachOnController",
    "getMAttachOnController()Z",
    0
) {
    override fun get(): Any? {
        return (receiver as ElectronicHand.MgrData).mAttachOnController
    }

    override fun set(value: Any?) {
        (receiver as ElectronicHand.MgrData).mAttachOnController = value as Boolean
    }
}
