/*
 * Module-internal logging helpers; each one forwards to the matching android.util.Log priority
 * under the fixed tag VRCORE, optionally passing a throwable along.
 */
package com.htc.vr.client

import android.util.Log

internal object Logger {
    fun e(message: String) { Log.e("VRCORE", message) }
    fun e(message: String, ex: Throwable) { Log.e("VRCORE", message, ex) }
    fun w(message: String) { Log.w("VRCORE", message) }
    fun i(message: String) { Log.i("VRCORE", message) }
    fun d(message: String) { Log.d("VRCORE", message) }
    fun v(message: String) { Log.v("VRCORE", message) }
}
