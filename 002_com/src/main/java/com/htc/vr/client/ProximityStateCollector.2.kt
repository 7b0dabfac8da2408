/*
 * Forwards each proximity value from a flow to the provider's listener, if one is set, after
 * logging the provider's current proximityState.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Proximity state collector.
 */
class ProximityStateCollector(provider: VROEMProvider) : FlowCollector<Boolean> {
    private val provider = provider
    override suspend fun emit(value: Boolean) {
        Logger.i("${provider.TAG} getStateLink to get proximityState = ${provider.proximityState}")
        provider.mListener?.onProximityChanged(value)
    }
}
