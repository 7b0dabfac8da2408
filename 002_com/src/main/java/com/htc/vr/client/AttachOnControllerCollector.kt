/*
 * Logs each attach-on-controller value the collector receives and writes it into the hand object's
 * mAttachOnController, without notifying any listener.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

private class AttachOnControllerCollector(private val self: ElectronicHand) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        Logger.i("[ElectronicHand] The state of attach on controller is changed: $value")
        // Written on every emission, repeats included, since nothing compares the new value with
        // the stored one.
        self.mAttachOnController.set(value)
    }
}
