/*
 * Names the service that ARRemoteManager acquires its AR device binder from, plus a file-private
 * log tag.
 */
@file:JvmName("ARRemoteManagerKt")

package com.htc.vr.client

internal const val ARDEVICE_INTERFACE = "com.htc.vr.core.IARDeviceManager"

private const val TAG = "[ARRemoteManager]"
