package com.htc.vr.client

import com.htc.vr.InteractionMode
import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class InteractionModeCollector(private val provider: VROEMFeatureProvider) : FlowCollector<InteractionMode.Type> {
    override suspend fun emit(value: InteractionMode.Type) {
        // Passes each emitted interaction mode to the provider's listener through
        // onInteractionModeChange, and drops it if no listener is set.
        Logger.i(provider.TAG + " getStateLink to get interactionMode = " + provider.interactionMode)
        provider.mListener?.onInteractionModeChange(value)
    }
}
