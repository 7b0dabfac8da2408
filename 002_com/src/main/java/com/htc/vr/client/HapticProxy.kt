/*
 * Forwards haptic apply and stop calls to a remote IHaptic, logging and dropping RemoteException
 * so callers never see it. The callback passed to BinderRecord also calls close.
 */
package com.htc.vr.client

import android.os.RemoteException
import android.util.Log
import com.htc.vr.HapticDevice
import com.htc.vr.component.IHaptic
import com.htc.vr.core.BinderRecord

class HapticProxy(private val mService: IHaptic) : HapticDevice, AutoCloseable {
    private val TAG = "[${this.javaClass.simpleName}]"

    private val mBinderRecord = BinderRecord(mService.asBinder()) {
        close()
    }

    private var mClosed = false

    override fun apply(path: String, duration: Long, frequency: Float, amplitude: Float) {
        // Amplitudes outside 0.0..1.0 throw IllegalArgumentException before any remote call.
        require(amplitude in 0.0f..1.0f) { "The amplitude must between 0.0 and 1.0." }
        try {
            mService.apply(path, duration, frequency, amplitude)
        } catch (e: RemoteException) {
            Log.d(TAG, e.message, e)
        }
    }

    override fun stop(path: String) {
        try {
            mService.stop(path)
        } catch (e: RemoteException) {
            Log.d(TAG, e.message, e)
        }
    }

    override fun close() {
        // close may run once; the next call throws IllegalStateException.
        check(!mClosed) { "$TAG The has been closed" }
        mClosed = true
        mBinderRecord.close()
    }
}
