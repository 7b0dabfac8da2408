@file:JvmName("PathHelperKt")

package com.htc.vr

/**
 * Root segments carry no trailing slash; create compares them with "/" plus array[1].
 */
internal const val INPUT_PREFIX = "/input"

internal const val OUTPUT_PREFIX = "/output"

internal const val USER_PREFIX = "/user"
