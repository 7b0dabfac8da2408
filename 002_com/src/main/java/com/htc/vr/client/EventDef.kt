package com.htc.vr.client

/**
 * Codes of the events on the OEM manager's event link; each event names what happened in its data.
 */
internal object EventDef {
    const val POWER_MANAGER = 1
    const val IMU_DEVICE = 2
    const val C0_DUMMY = 3
    const val OEM_DUMMY = 4
}
