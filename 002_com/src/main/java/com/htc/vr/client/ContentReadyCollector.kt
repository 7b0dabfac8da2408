/*
 * Forwards each Boolean from a flow to the provider's listener's onContentReady, if a listener is
 * set, after logging the provider's current contentReady.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

class ContentReadyCollector(private val provider: RemoteMRCastProvider) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    Logger.i(provider.TAG + " getStateLink to get contentReady = " + provider.contentReady)
    provider.mListener?.onContentReady(value)
  }
}
