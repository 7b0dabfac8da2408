/*
 * A bound, mutable reference to the mHandModelFilename property of one ElectronicHand.MgrData.
 * "Ljava/lang/String;" is the JVM descriptor for a String return.
 */
package com.htc.vr.client

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class HandModelFilenameRef(receiver: Any?) : MutablePropertyReference0Impl(
    receiver,
    ElectronicHand.MgrData::class.java,
    "mHandModelFilename",
    "getMHandModelFilename()Ljava/lang/String;",
    0
) {
    override fun get(): Any? {
        return (receiver as ElectronicHand.MgrData).mHandModelFilename
    }

    /**
     * The cast is to a non-null String, so assigning null through this reference throws.
     */
    override fun set(value: Any?) {
        (receiver as ElectronicHand.MgrData).mHandModelFilename = value as String
    }
}
