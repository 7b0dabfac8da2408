/*
 * Property delegate that reads and writes displayOnState directly on the wrapped Data and keeps no
 * copy of its own.
 */
package com.htc.vr.client

import kotlin.reflect.KProperty

internal class DisplayOnStateProperty (private val receiver: VROEMFeatureProvider.Data) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Boolean = receiver.displayOnState
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) { receiver.displayOnState = value }
}
