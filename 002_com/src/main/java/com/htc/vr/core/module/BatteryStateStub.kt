/*
 * Implements BatteryState with every property held in a StateLink through Kotlin property
 * delegation, so reads and writes go to the link rather than to local fields. Status is stored as
 * its enum ordinal in an Int, and init writes defaults so all three keys hold a value before the
 * first read.
 */
package com.htc.vr.core.module

import com.htc.vr.BatteryState
import com.htc.vr.BatteryStatus
import com.htc.vr.core.StateLink
import java.util.Locale

internal class BatteryStateStub(val st: StateLink = StateLink()) : BatteryState {
    private var _status: Int by st

    // Out-of-range ordinals fall back to the first status.
    override var status: BatteryStatus
        get() = BatteryStatus.values()[if (_status >= BatteryStatus.values().size) 0 else _status]
        set(value) {
            println("status = $value, _status = ${value.ordinal}")
            _status = value.ordinal
        }

    override var level: Float by st

    override var temperature: Float by st

    init {
        status = BatteryStatus.Unknown
        level = .0f
        temperature = .0f
    }

    override fun toString(): String {
        val clz = BatteryState::class.java
        val properties = clz.declaredMethods.filter {
            it.name.startsWith("get")
        }.map {
            val name = it.name.replace("get", "")
            // Turns a getter name into a property name, so "getLevel" becomes "level" in the
            // printed list.
            val key = name[0].toString().lowercase(Locale.ROOT) + name.substring(1, name.length)
            val value = it.invoke(this)
            "$key = $value"
        }
        return "${clz.canonicalName}(${properties.joinToString(", ")})"
    }
}
