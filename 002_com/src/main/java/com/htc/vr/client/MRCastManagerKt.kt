@file:JvmName("MRCastManagerKt")

package com.htc.vr.client

/**
 * Shared log tag for every class in this package.
 */
internal val TAG = "[mcr_MRCastManagerC]"
