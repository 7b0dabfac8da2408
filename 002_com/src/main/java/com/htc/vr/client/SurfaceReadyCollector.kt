/*
 * Collects local surface readiness. The provider's stored surfaceReady flag is logged, then the
 * emitted Boolean goes to the listener if one is set.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

// Surface初始化状态
internal class SurfaceReadyCollector(private val provider: MRCastProvider) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        with(provider) {
            Logger.i("$TAG getStateLink to get surfaceReady = $surfaceReady")
            mListener?.onSurfaceReady(value)
        }
    }
}
