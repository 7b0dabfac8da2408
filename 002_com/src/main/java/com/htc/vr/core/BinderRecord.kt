/*
 * Links a binder token to a death callback. The constructor records the calling pid and registers
 * for death notice. When the remote process dies, binderDied runs fnDestroy with the token and
 * then unlinks. close() only unlinks and does not call fnDestroy.
 */
package com.htc.vr.core

import android.os.Binder
import android.os.IBinder
import android.os.IBinder.DeathRecipient
import android.os.RemoteException
import android.util.Log

/**
 * Generated equals and hashCode use token and fnDestroy only, not pid.
 */
data class BinderRecord(val token: IBinder, private val fnDestroy: (IBinder) -> Unit = {}) : DeathRecipient, AutoCloseable {

    private val TAG = "[${javaClass.simpleName}]"

    // This is read once, at construction, from the IPC call being handled at that time.
    val pid: Int = Binder.getCallingPid()

    init {
        try {
            // If this throws, for example because the token is already dead, the error is only
            // logged and binderDied will not run.
            token.linkToDeath(this, 0)
        } catch (e: RemoteException) {
            Log.e(TAG, "$token ${e}", e)
        }
    }

    override fun toString(): String {
        return "(pid=$pid) $token this=${super.toString()}"
    }

    override fun close() {
        try {
            token.unlinkToDeath(this, 0)
        } catch (e: RemoteException) {
            Log.e(TAG, "$token ${e}", e)
        }
    }

    override fun binderDied() {
        Log.i(TAG, "detect death of service: $token")
        fnDestroy(token)
        close()
    }
}
