package com.htc.vr.core

import com.htc.vr.Device

/**
 * The controller types a controller provider serves.
 */
data class ControllerProviderInfo(
    var supportedType: List<Device.Type> = emptyList()
) {
    companion object
}
