/*
 * Holds the log tag used for display messages, under JvmName VRDisplayKt.
 */
@file:JvmName("VRDisplayKt")

package com.htc.vr.client

private val TAG = "[VRDisplay]"
