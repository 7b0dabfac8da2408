package com.htc.vr.client

import com.htc.vr.BatteryStatus

//Callbacks for battery level, temperature and status changes
interface BatteryListener {
    fun onLevelChanged(level: Float)
    fun onTemperatureChanged(temperature: Float)
    fun onStatusChanged(status: BatteryStatus)
}
