/*
 * Rebuilds a Configuration from a Bundle through BundleHelper and declares its reflection
 * exceptions for Java callers.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.hand.tracker.Configuration

@Throws(IllegalAccessException::class, InstantiationException::class)
fun Configuration.Companion.fromBundle(bundle: Bundle): Configuration {
    return with(BundleHelper) {
        fromBundle<Configuration>(bundle)
    }
}
