/*
 * Builds a TrackerExtensionModule from a nested Bundle, or returns null when that entry is absent.
 */
@file:JvmName("TrackerExtensionModuleKt")

package com.htc.vr.client.tracker

import android.os.Bundle
import com.htc.vr.client.VRAccessory
import com.htc.vr.core.TrackerExtensionDeviceInfo

internal fun VRAccessory.getTrackerExtensionModuleFromBundle(bundle: Bundle): TrackerExtensionModule? =
    bundle.getBundle(TrackerExtensionDeviceInfo::class.java.canonicalName)?.let {
        // All four entries are required; a missing one throws NullPointerException instead of
        // yielding null.
        val configs = it.getBundle("trackerConfigs")!!
        val binder = it.getBinder("binder")!!
        val statelink = it.getBinder("statelink")!!
        val extra = it.getBundle("extra")!!
        TrackerExtensionModule(configs, binder, statelink, extra)
    }
