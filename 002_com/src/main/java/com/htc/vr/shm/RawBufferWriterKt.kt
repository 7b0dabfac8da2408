/*
 * Sets the ring slot count used by RawBufferWriter.
 */
package com.htc.vr.shm

const val BUFFER_COUNT = 2
private const val TAG = "[RawBufferWriter]"
