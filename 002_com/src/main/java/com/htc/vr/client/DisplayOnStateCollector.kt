/*
 * Passes each emitted display-on value to the provider's listener, and drops it if no listener is
 * set.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class DisplayOnStateCollector (private val provider: VROEMFeatureProvider) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Logs the provider's stored state, which can differ from the emitted value.
        Logger.i(provider.TAG + " getStateLink to get displayOnState = " + provider.displayOnState)
        provider.mListener?.onDisplayChanged(value)
    }
}
