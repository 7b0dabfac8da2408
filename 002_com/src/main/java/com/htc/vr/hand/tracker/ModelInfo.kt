/*
 * Pairs an optional asset file descriptor with an optional model name.
 */
package com.htc.vr.hand.tracker

import android.content.res.AssetFileDescriptor

data class ModelInfo(var fd: AssetFileDescriptor? = null, var name: String? = null)
