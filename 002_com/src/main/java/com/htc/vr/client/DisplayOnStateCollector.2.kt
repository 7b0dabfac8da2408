/*
 * Forwards each display-on value from a flow to the provider's listener, if one is set, after
 * logging the provider's current displayOnState.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Display on state collector.
 */
class DisplayOnStateCollector(provider: VROEMProvider) : FlowCollector<Boolean> {
    private val provider = provider
    override suspend fun emit(value: Boolean) {
        Logger.i("${provider.TAG} getStateLink to get displayOnState = ${provider.displayOnState}")
        provider.mListener?.onDisplayChanged(value)
    }
}
