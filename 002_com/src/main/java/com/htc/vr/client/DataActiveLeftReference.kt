/*
 * Exposes one Data's activeLeft through get and set on that shared instance.
 */
package com.htc.vr.client

private class DataActiveLeftReference(private val receiver: VRHandGesture.Data) {
    fun get(): Boolean? {
        return receiver.activeLeft
    }

    fun set(value: Boolean?) {
        receiver.activeLeft = value
    }
}
