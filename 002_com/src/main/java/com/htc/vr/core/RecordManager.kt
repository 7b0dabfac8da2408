/*
 * Counts client binder tokens and ties the wrapper's lifetime to that count: the first
 * registration starts the wrapper and removing the last token stops it. Each token is held in a
 * BinderRecord whose callback routes back into unregister. Every method synchronizes on the
 * instance.
 */
package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder
import android.util.Log

class RecordManager(private val _wrapper: IRecordManageWrapper, private val TAG: String = "[${RecordManager::class.java.simpleName}]") : IRecordManager {

    private val _items = mutableMapOf<IBinder, BinderRecord>()

    override val size: Int
        get() = _items.size

    @Synchronized
    override fun register(token: IBinder, bundle: Bundle) : Boolean {
        // A duplicate registration succeeds without creating a second record.
        if (_items.containsKey(token)) {
            Log.d(TAG, "token ${token} is already registered")
            return true
        } else {
            // The record's callback removes the token through unregister, so the wrapper stops
            // when it was the last one.
            _items[token] = BinderRecord(token) {
                unregister(it)
            }
            Log.d(TAG, "token added: ${_items[token]}, count=${_items.size}")
            // Only the first token starts the wrapper; if starting fails, that token is dropped
            // again and registration reports false.
            if (_items.size == 1) {
                if(_wrapper.start() == false) {
                    _items.remove(token)
                    return false
                }
            }
        }
        return true
    }

    @Synchronized
    override fun unregister(token: IBinder): Boolean {
        val record = _items.remove(token)
        record?.let {
            it.close()
            if (_items.isEmpty()) {
                _wrapper.stop()
            }
            Log.d(TAG, "token removed. current count=${_items.size}")
            return true
        } ?: run {
            Log.w(TAG, "token is not exist. current count=${_items.size}")
            return false
        }
    }

    @Synchronized
    override fun contains(token: IBinder): Boolean = _items.containsKey(token)

    @Synchronized
    override fun doLoop( fn : (IBinder) -> Unit ) = _items.forEach {
        fn(it.key)
    }

    @Synchronized
    override fun close() {
        // Any records still present are only logged and removed from the map.
        if (_items.isNotEmpty()) {
            Log.w(TAG, "client record map has data. count=${_items.size}")
        }
        _items.clear()
    }

}
