@file:JvmName("DexManagerKt")

package com.htc.vr.sdk

// for printing log
internal const val TAG = "VRCORE"
