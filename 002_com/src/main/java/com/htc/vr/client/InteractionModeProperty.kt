/*
 * Property delegate that reads and writes interactionMode directly on the wrapped Data, so the
 * delegated property never holds a separate copy.
 */
package com.htc.vr.client

import com.htc.vr.InteractionMode
import kotlin.reflect.KProperty

internal class InteractionModeProperty (private val receiver: VROEMFeatureProvider.Data) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): InteractionMode.Type = receiver.interactionMode
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: InteractionMode.Type) { receiver.interactionMode = value }
}
