@file:JvmName("AsyncServiceBindingKt")

package com.htc.vr.core

/**
 * This is the same prefix the AsyncServiceBinding log lines write inline.
 */
private const val TAG = "[AsyncServiceBinding]"
