/*
 * Holds a value that, once set non-null, is handed to every waiting listener; listeners registered
 * later get it immediately.
 */
package com.htc.vr.core

// 簡化版 CompletableFuture, 設定非 null 值後會通知所有已註冊的 listener
// 並且 thread-safety 相對較低
internal class LatchField<T> {
    private var value : T? = null
    private val listeners : MutableList<(T) -> Unit> = mutableListOf()
    fun set(value: T) {
        this.value = value
        // Setting null keeps queued listeners waiting for a later value.
        if (this.value != null) {
            this.listeners.forEach { it(this.value!!) }
            this.listeners.clear()
        }
    }
    fun register(listener : (T) -> Unit) {
        if (this.value != null) listener(this.value!!)
        else this.listeners.add(listener)
    }
}
