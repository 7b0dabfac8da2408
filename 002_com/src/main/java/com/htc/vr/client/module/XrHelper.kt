package com.htc.vr.client.module

/**
 * File-private, so only code in this file sees this tag.
 */
private const val TAG = "[XrPoseHelper]"

/**
 * True when every bit of flag is set in these flags.
 */
internal fun Long.has(flag: Int): Boolean = this and flag.toLong() == flag.toLong()
