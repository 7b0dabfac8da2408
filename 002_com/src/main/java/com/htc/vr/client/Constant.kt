package com.htc.vr.client

/**
 * Event names carried by the OEM manager's events, and the keys and names of VR manager profiles.
 */
internal object Constant {
    const val EVENT_PROXIMITY_STATE_CHANGED = "proximity_state_changed"
    const val EVENT_RECENTER_EVENT = "recenter_event"
    const val EVENT_DISPLAY_STATE_CHANGED = "display_state_changed"
    const val EVENT_SYSTEM_STATUS_VR_MODE_CHANGED = "system_status_vr_mode_changed"
    const val EVENT_ABNORMAL_ACTIVITY = "abnormal_activity"

    const val KEY_PROFILE_NAME = "profile_name"
    const val PROFILE_IMU = "imu"
    const val KEY_IMU_ENABLE_RECENTER = "imu_enable_recenter"
}
