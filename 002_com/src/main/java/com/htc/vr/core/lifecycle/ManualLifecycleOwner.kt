package com.htc.vr.core.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lifecycle whose state the owner moves by hand; observers get the events between states.
 */
class ManualLifecycleOwner : LifecycleOwner {
    private val mRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = mRegistry

    fun setState(state: Lifecycle.State) {
        mRegistry.currentState = state
    }
}
