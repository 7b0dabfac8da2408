/*
 * Logs each hand model value and tells the listener, if one is set, that the model changed.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

private class HandModelCollector(private val self: ElectronicHand) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        Logger.i("[ElectronicHand] The electronic hand model is changed: $value")
        // The emitted value itself is neither passed on nor stored.
        self.mListener?.onHandModelChanged()
    }
}
