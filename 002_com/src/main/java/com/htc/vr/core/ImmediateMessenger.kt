/*
 * Passes a result code and optional Bundle over a binder: create wraps a local callback in a stub,
 * and send calls whichever binder was given.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.RemoteException

class ImmediateMessenger(val binder : IImmediateMessenger) {
    companion object {
        fun create(callback : (resultCode : Int, data : Bundle?) -> Unit) : IImmediateMessenger {
            return object : IImmediateMessenger.Stub() {
                override fun send(resultCode: Int, resultData: Bundle?) {
                    callback(resultCode, resultData)
                }
            }
        }
    }

    fun send(resultCode: Int, resultData: Bundle?) {
        // A RemoteException is swallowed, so a dead peer drops the result without notice.
        try { binder.send(resultCode, resultData)} catch (e : RemoteException) {}
    }
}
