/*
 * Forwards each interaction mode from a flow to the provider's listener, when one is set; the log
 * shows the provider's current interactionMode, not the emitted value.
 */
package com.htc.vr.client

import com.htc.vr.InteractionMode
import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

/**
 * Interaction mode collector.
 */
class InteractionModeCollector(provider: VROEMProvider) : FlowCollector<InteractionMode.Type> {
    private val provider = provider
    override suspend fun emit(value: InteractionMode.Type) {
        Logger.i("${provider.TAG} getStateLink to get interactionMode = ${provider.interactionMode}")
        provider.mListener?.onInteractionModeChange(value)
    }
}
