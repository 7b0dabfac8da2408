package com.htc.vr.core

import android.os.Bundle

/**
 * What a tracker provider tells about itself. The client only logs it, so the values are kept as
 * they came, by key.
 */
data class TrackerProviderInfo(
    val values: Map<String, Any?> = emptyMap()
) {
    companion object {
        @Suppress("DEPRECATION")
        fun from(bundle: Bundle?): TrackerProviderInfo =
            TrackerProviderInfo(bundle?.keySet()?.associateWith { bundle.get(it) } ?: emptyMap())
    }
}
