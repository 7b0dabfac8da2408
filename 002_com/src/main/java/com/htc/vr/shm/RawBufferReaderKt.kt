/*
 * Holds only a private log tag for the reader.
 */
package com.htc.vr.shm

private const val TAG = "[RawBufferReader]"
