/*
 * Property delegate that reads and writes proximityState directly on the wrapped Data and keeps no
 * copy of its own.
 */
package com.htc.vr.client

import kotlin.reflect.KProperty

internal class ProximityStateProperty (private val receiver: VROEMFeatureProvider.Data) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = receiver.proximityState
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) { receiver.proximityState = value }
}
