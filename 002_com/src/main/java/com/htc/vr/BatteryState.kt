/*
 * Exposes a battery's status, level and temperature as read-write properties.
 */
package com.htc.vr

interface BatteryState {
  var status: BatteryStatus
  var level: Float
  var temperature: Float
}
