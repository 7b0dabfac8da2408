package com.htc.vr.client.module

/**
 * File-private, so only code in this file sees this tag.
 */
private const val TAG = "[XrPoseHelper]"
