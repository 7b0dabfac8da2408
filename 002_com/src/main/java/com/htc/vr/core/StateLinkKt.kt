@file:JvmName("StateLinkKt")

package com.htc.vr.core

import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

/**
 * The flow of a property delegated `by StateLink`: the member stateFlow of its delegate.
 */
fun <T> stateFlow(property: KProperty0<T>): Flow<T> = property.stateFlow()

@JvmName("propertyStateFlow")
fun <T> KProperty0<T>.stateFlow(): Flow<T> {
    isAccessible = true
    return (getDelegate() as StateLink).stateFlow(this)
}
