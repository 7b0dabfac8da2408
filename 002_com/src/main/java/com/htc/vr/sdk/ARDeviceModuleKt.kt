@file:JvmName("ARDeviceModuleKt")

package com.htc.vr.sdk

// for AR Service
private const val INTERFACE = "com.htc.vr.core.IARDeviceManager"

// for printing log
private const val TAG = "[ARDeviceModule]"
