package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder

/**
 * Records are identified by their IBinder token, and close comes from AutoCloseable. register and
 * unregister report their outcome as a Boolean.
 */
interface IRecordManager : AutoCloseable {
    // Size of records
    val size: Int
    // Check if the record is in the manager
    fun contains(token: IBinder): Boolean
    // Register record into the manager with optional create record
    fun register(token: IBinder, bundle: Bundle): Boolean
    // Unregister record from the manager
    fun unregister(token: IBinder): Boolean
    // Iterate through all the records exist in the manager
    fun doLoop(fn: (IBinder) -> Unit)
}
