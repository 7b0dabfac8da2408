/*
 * Reacts to edges of the device-normal flag. A change from false to true refreshes the state link
 * and reports recovery; a change from true to false clears both hand connection states and reports
 * an abnormal component.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

private class IsDeviceNormalCollector(private val peer: ElectronicHand) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        when {
            peer.mIsDeviceNormal.get().not() && value -> {
                peer.updateStateLink()
                peer.mListener?.onComponentRecovery()
            }
            peer.mIsDeviceNormal.get() && value.not() -> {
                Logger.w("[ElectronicHand] The binder of electronic hand died!")
                // These states are cleared directly, so no per-hand connection callback fires for
                // this change.
                peer.mRightConnectionState.set(false)
                peer.mLeftConnectionState.set(false)
                peer.mListener?.onComponentAbnormal()

            }
            else -> Unit
        }

        // Stored after the branches so that the checks compare against the previous value; a
        // repeat, such as true after true, takes neither branch.
        peer.mIsDeviceNormal.set(value)
    }
}
