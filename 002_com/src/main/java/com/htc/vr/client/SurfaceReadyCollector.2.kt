/*
 * Forwards each Boolean from a flow to the provider's listener's onSurfaceReady, if a listener is
 * set, after logging the provider's current surfaceReady.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

class SurfaceReadyCollector(private val provider: RemoteMRCastProvider) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    Logger.i(provider.TAG + " getStateLink to get surfaceReady = " + provider.surfaceReady)
    provider.mListener?.onSurfaceReady(value)
  }
}
