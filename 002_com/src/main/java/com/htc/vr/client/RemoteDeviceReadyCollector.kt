/*
 * Collects remote-device readiness. The provider's stored remoteDeviceReady flag is logged, then
 * the emitted Boolean goes to the listener if one is set.
 */
package com.htc.vr.client

import com.htc.vr.core.Logger
import kotlinx.coroutines.flow.FlowCollector

// 远程设备初始化状态
internal class RemoteDeviceReadyCollector(private val provider: MRCastProvider) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        with(provider) {
            Logger.i("$TAG getStateLink to get remoteDeviceReady = $remoteDeviceReady")
            mListener?.onRemoteDeviceReady(value)
        }
    }
}
