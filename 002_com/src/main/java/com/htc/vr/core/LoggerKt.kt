package com.htc.vr.core

/**
 * The tag shared by every Logger call in this module.
 */
internal const val TAG = "VRCORE"
