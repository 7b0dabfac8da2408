package com.htc.vr.core

import android.os.Bundle
import android.os.IBinder

/**
 * A tracker extension of an accessory. It travels in the accessory's Bundle under this class's
 * canonical name, with the keys getTrackerExtensionModuleFromBundle reads.
 */
data class TrackerExtensionDeviceInfo(
    var trackerConfigs: Bundle? = null,
    var binder: IBinder? = null,
    var statelink: IBinder? = null,
    var extra: Bundle? = null
)
