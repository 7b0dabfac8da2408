@file:JvmName("OnReceiveCoreEventKt")

package com.htc.vr.core

/**
 * Matches the literal tag used for the byte-size log in OnReceiveCoreEvent.
 */
private const val TAG = "VRCORE"
