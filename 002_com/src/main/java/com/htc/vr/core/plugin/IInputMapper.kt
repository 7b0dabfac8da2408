/*
 * Declares the contract for a plugin that maps input attributes by type. It is initialised with a
 * context, an optional listener and an optional binder, then kept informed of device changes, and
 * it reports attribute-to-attribute tables or removals per type through the listener.
 */
package com.htc.vr.core.plugin

import android.content.Context
import android.os.IBinder

import com.htc.vr.core.DeviceInformation
import com.htc.vr.core.InputAttribute

import java.util.HashMap

interface IInputMapper {
    fun init(context: Context, listener: Listener?, bindr: IBinder?)
    fun onDeviceTypeChanged(devices: Array<DeviceInformation>)
    fun add(device: DeviceInformation)
    fun remove(device: DeviceInformation)
    fun setInputRequest(type: Int, table: Array<InputAttribute>?): Boolean

    interface Listener {
        fun onChange(type: Int, table: HashMap<InputAttribute, InputAttribute>?)
        fun onRemoved(type: Int)
    }
}
