/*
 * Maps event kinds to integer codes, grouped by thousands into hand gesture, device, tracker
 * connection and tracker input events.
 */
package com.htc.vr.sdk.bridge

enum class WvrEventType(val value: Int) {
    HandGesture_Changed(1006),

    DeviceConnected(2000),
    DeviceDisconnected(2001),

    TrackerConnected(4000),
    TrackerDisconnected(4001),
    TrackerBatteryLevelUpdate(4002),
    TrackerRoleChanged(4003),

    TrackerButtonPressed(5000),
    TrackerButtonUnpressed(5001),
    TrackerTouchTapped(5002),
    TrackerTouchUntapped(5003),
}
