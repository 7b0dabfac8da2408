/*
 * Mirrors a Battery's instance fields through a StateLink under keys such as "Battery._level",
 * which it finds by reflection. Proxy owns the live Battery, publishes each non-static,
 * non-interface field when it is built, and republishes the changes it receives as that Battery's
 * listener. Stub fills its own Battery by collecting each key's flow on the main dispatcher into
 * the matching setter, until close cancels the scope.
 */
package com.htc.vr.core.module

import android.util.Log
import com.htc.vr.Battery
import com.htc.vr.core.StateLink
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BatteryModule {
    class Proxy(val mStateLink: StateLink) : Battery.Listener {
        private val TAG = "[BatteryModule.Proxy]"
        /**
         * This proxy is passed in as the listener, and the hard-coded keys in the callbacks below
         * must match the field names that init publishes.
         */
        private val data = Battery(Battery.Status.Unknown, 0F, 0F,this)

        init {
            // Interface-typed fields are left out, so a field holding a Battery.Listener is never
            // published.
            val fields = data.javaClass.declaredFields.filter {
                !Modifier.isStatic(it.modifiers) && !it.type.isInterface
            }
            for (field in fields) {
                field.isAccessible = true
                val name = field.name
                val value = field[data]
                Log.d(TAG, "mStateLink[${data.javaClass.simpleName}.${name}]=${value}")
                mStateLink[data.javaClass.simpleName + "." + name] = value
            }
        }

        override fun onStatusChanged(status: Battery.Status) {
            mStateLink["${Battery::class.java.simpleName}._status"] = status
        }
        override fun onLevelChanged(level: Float) {
            mStateLink["${Battery::class.java.simpleName}._level"] = level
        }
        override fun onTemperatureChanged(current: Float) {
            mStateLink["${Battery::class.java.simpleName}._temperature"] = current
        }

        fun getData(): Battery {
            return data
        }
    }

    class Stub(private val sink: StateLink) : AutoCloseable {
        private val TAG = "[BatteryModule.Stub]"
        private val mScope = CoroutineScope(Dispatchers.Main)
        val data = Battery(Battery.Status.Unknown, 0f, 0f)

        // Maps each backing field (e.g. "_level") to its setter (e.g. "setLevel") and
        // applies every value published on the link through that setter.
        val mMap: MutableMap<Field, Method> = data.javaClass.declaredMethods.associateBy({ it.name }, { it })
            .run {
                val fields = data.javaClass.declaredFields.filter {
                    !Modifier.isStatic(it.modifiers) && !it.type.isInterface
                }
                val setters = mutableMapOf<Field, Method>()
                for (field in fields) {
                    field.isAccessible = true
                    val name = field.name
                    val key = "${data.javaClass.simpleName}.${name}"
                    // Drops the first character and capitalizes the second, so "_level" becomes
                    // "setLevel"; a field with no matching declared method makes the !! below
                    // throw during construction.
                    val methodName = "set${name.substring(1, 2).uppercase(Locale.ROOT)}${name.substring(2)}"
                    val method = this[methodName]!!
                    setters[field] = method
                    // Each field gets its own coroutine on the main thread, and it applies every
                    // value collected for that key to data.
                    mScope.launch {
                        sink.stateFlow(key).collect { method.invoke(data, it) }
                    }
                }
                setters
            }

        override fun close() {
            mScope.cancel()
        }
    }
}
