/*
 * Bundles a tracker extension's configs, state-link binder and extra data with a delegate that
 * handles raw-buffer reads, config queries and close. The public constructor always makes that
 * delegate an ExtraAccessoryTrackerStub over the service binder.
 */
package com.htc.vr.client.tracker

import android.os.Bundle
import android.os.IBinder
import java.nio.ByteBuffer

/**
 * Defines a tracker extension module.
 *
 * @constructor Creates an instance.
 */
class TrackerExtensionModule private constructor(val configs: Bundle, private val base: ExtraAccessoryTrackerInterface, val statelink: IBinder, val extra: Bundle) : AutoCloseable,
    ExtraAccessoryTrackerInterface {

    constructor(trackerConfigs: Bundle, service: IBinder, statelink: IBinder, extra: Bundle) : this(
        trackerConfigs, ExtraAccessoryTrackerStub(service), statelink, extra
    )

    val TAG = "[${this::class.java.simpleName}]"

    /**
     * Closes the underlying tracker interface.
     */
    @Throws(Exception::class)
    override fun close() = base.close()

    override fun getRawBuffer(buffer: ByteBuffer) = base.getRawBuffer(buffer)

    /**
     * Unlike the configs property, this asks the delegate anew on each call.
     */
    override fun getTrackerConfigs() = base.getTrackerConfigs()
}
