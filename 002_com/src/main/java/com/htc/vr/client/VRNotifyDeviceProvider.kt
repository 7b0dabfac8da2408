package com.htc.vr.client

import android.os.Bundle
import android.util.Log
import com.htc.vr.component.INotifyDeviceProvider
import com.htc.vr.core.IVRNotifyDeviceClient
import java.util.concurrent.CompletableFuture

/**
 * A notify-device provider from the server, spoken to through the device client calls: start and
 * its reply through call, stop and each data update through notify. Once the provider has gone
 * (mClosed done), start reports false and nothing more is sent.
 */
class VRNotifyDeviceProvider(provider: INotifyDeviceProvider, private val mClosed: CompletableFuture<Unit>) : AutoCloseable {
    private val TAG = "[inv_${javaClass.simpleName}]"
    private val API_NAME = "NotifyDevice"

    private val mService = IVRNotifyDeviceClient.Stub.asInterface(provider.asBinder())

    private fun device(deviceType: Int) = Bundle().apply { putInt("deviceType", deviceType) }

    fun start(deviceType: Int, size: Int): Boolean {
        if (mClosed.isDone) return false
        val reply = mService.call(API_NAME, "start", device(deviceType).apply { putInt("size", size) })
        Log.d(TAG, "start($deviceType, $size) $reply")
        return reply?.getBoolean("result") ?: false
    }

    fun stop(deviceType: Int) {
        if (!mClosed.isDone) mService.notify(API_NAME, "stop", device(deviceType))
    }

    fun updateData(deviceType: Int, data: String) {
        if (!mClosed.isDone) mService.notify(API_NAME, "updateData", device(deviceType).apply { putString("data", data) })
    }

    override fun close() {
        Log.d(TAG, "close")
    }
}
