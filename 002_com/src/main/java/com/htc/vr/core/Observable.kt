/*
 * Holds a value and notifies each observer with old and new values on every assignment, even an
 * equal one; += and -= add or remove observers.
 */
package com.htc.vr.core

import kotlin.properties.Delegates

class Observable<T>(private val initialValue : T) {

    private val observers = mutableSetOf<(T, T)->Unit>()

    fun addObserver(observer : (T, T) -> Unit) : Observable<T> {
        this.observers.add(observer)
        // A late observer gets one catch-up call from the initial to the current value, unless
        // they are equal.
        if (value != initialValue) observer(initialValue, value)
        return this
    }

    fun removeObserver(observer : (T, T) -> Unit) : Observable<T> {
        this.observers.remove(observer)
        return this
    }

    operator fun plusAssign(observer : (T, T) -> Unit) { addObserver(observer) }
    operator fun minusAssign(observer : (T, T) -> Unit) { removeObserver(observer) }

    var value : T by Delegates.observable(initialValue) { _, old, new ->
        observers.forEach { it(old, new) }
    }
}
