/*
 * Holds a battery's status, charge level and temperature, and notifies an optional listener of
 * changes. Each setter compares the new value with its private backing field and calls the
 * matching listener method only when they differ, so setting the same value again is silent.
 * Constructor arguments fill the backing fields directly and never notify.
 */
package com.htc.vr

import java.lang.reflect.Field
import java.lang.reflect.Modifier

class Battery constructor(private var _status: Status = Status.Unknown, private var _level: Float = 0f, private var _temperature: Float = 0f, var listener: Listener? = null) {

  enum class Status {
    Full,
    Charging,
    NotCharging,
    Unknown
  }

  interface Listener {
    fun onStatusChanged(status: Status)
    fun onLevelChanged(level: Float)
    fun onTemperatureChanged(current: Float)
  }

  var status: Status
    get() = _status
    set (value: Status) {
      if (_status != value) {
        _status = value
        listener?.onStatusChanged(value)
      }
    }

  var level: Float
    get() = _level
    set (value: Float) {
      // Level is a fraction in 0..1 inclusive; 1.5 throws before the field or the listener is
      // touched.
      if ((value < 0f) || (value > 1f)) {
        throw IllegalArgumentException()
      }

      if (_level != value) {
        _level = value
        listener?.onLevelChanged(value)
      }
    }

  var temperature: Float
    get() = _temperature
    set (value: Float) {
      if (_temperature != value) {
        _temperature = value
        listener?.onTemperatureChanged(value)
      }
    }

  override fun toString(): String {
    val sb = StringBuilder(javaClass.simpleName + "(")

    javaClass.declaredFields
      .filter {
        !Modifier.isStatic(it.modifiers) && !Modifier.isPublic(it.modifiers)
      }.forEach {
        sb.append(it.name + " = " + it.get(this) + ", ")
      }

    return sb.append(")").toString()
  }
}
