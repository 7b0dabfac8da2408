/*
 * Gives get and set access to one Data's state, writing straight into that shared Data.
 */
package com.htc.vr.client

import com.htc.vr.hand.GestureState

private class DataStateReference(private val receiver: VRHandGesture.Data) {
    fun get(): GestureState? {
        return receiver.state
    }

    fun set(value: GestureState?) {
        receiver.state = value
    }
}
