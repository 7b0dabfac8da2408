@file:JvmName("MRCastManagerKt")

package com.htc.vr.client

/**
 * Log tag of MRCastManager.
 */
internal val MRCAST_TAG = "[mcr_MRCastManagerC]"
