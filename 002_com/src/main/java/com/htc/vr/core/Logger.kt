/*
 * Forwards messages to the Android log at error, warning, info, debug and verbose levels under one
 * fixed tag; @JvmStatic lets Java call them statically.
 */
package com.htc.vr.core

import android.util.Log

private const val TAG = "VRCORE"

object Logger {
    @JvmStatic
    fun e(msg: String) { Log.e(TAG, msg) }

    @JvmStatic
    fun e(msg: String, ex: Throwable) { Log.e(TAG, msg, ex) }

    @JvmStatic
    fun w(msg: String) { Log.w(TAG, msg) }

    @JvmStatic
    fun i(msg: String) { Log.i(TAG, msg) }

    @JvmStatic
    fun d(msg: String) { Log.d(TAG, msg) }

    @JvmStatic
    fun v(msg: String) { Log.v(TAG, msg) }
}
