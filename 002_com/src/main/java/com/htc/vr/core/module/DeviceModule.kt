/*
 * Pairs a Stub and a Proxy that share a "device_active" flag through a StateLink property
 * delegate. The Proxy writes the flag and sets it to false when built. The Stub collects the
 * "device_active" state flow on the main dispatcher, copies each Boolean into its own delegated
 * property and calls onConnected or onDisconnected on a Device.Connection. close cancels that
 * collection.
 */
package com.htc.vr.core.module

import android.util.Log

import com.htc.vr.Device
import com.htc.vr.core.StateLink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class DeviceModule {
    class Stub(
        private val sink: StateLink,
        private val listener: Device.Connection,
        private val release: () -> Unit
    ) : Device(), AutoCloseable  {
        private val TAG = "[Device.Stub]"
        /**
         * Reads and writes go through the StateLink delegate rather than a backing field.
         */
        private var device_active: Boolean by sink
        private val mScope = CoroutineScope(Dispatchers.Main)

        val active: Boolean
            get() = device_active

        override fun close() {
            // Stops the flow collection, so the listener gets no further callbacks.
            mScope.cancel()
        }

        init {
            mScope.launch {
                Log.d(TAG, "this = ${this@Stub} Constructor +")
                sink.stateFlow("device_active").collect { active ->
                    Log.i(TAG, "active=$active")
                    // Null values are skipped without calling the listener, while a value that is
                    // not a Boolean throws and ends the collection.
                    if (active != null) {
                        when (active) {
                            is Boolean -> {
                                device_active = active
                                if (active) {
                                    listener.onConnected()
                                } else {
                                    listener.onDisconnected()
                                }
                            }
                            else -> throw IllegalStateException("device_active is unknown type=${active.javaClass}")
                        }
                    }
                }
                Log.d(TAG, "this = ${this@Stub} Constructor -")
            }
        }
    }

    class Proxy(val mStateLink: StateLink) {
        private val TAG = "[Device.Proxy]"
        var device_active: Boolean by mStateLink
        var active: Boolean
            get() = device_active
            set(value) {
                Log.i(TAG, "setActive=$value")
                device_active = value
            }

        init {
            // Each new Proxy writes false through the StateLink as soon as it is built.
            device_active = false
        }
    }
}
