@file:JvmName("ReflectionHelperKt")

package com.htc.vr.core

import android.os.IBinder
import android.os.IInterface

/**
 * Unlike the nullable helper, the receiver is non-null and a mismatched descriptor throws.
 */
inline fun <reified T : IInterface> IBinder.asInterface(): T
		= (ReflectionHelper.asInterface(this, T::class.java)) as T
