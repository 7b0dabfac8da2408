/*
 * Converts FacialTrackerInfo to and from a Bundle through BundleHelper; a null Bundle reads back
 * as null instead of failing.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.FacialTrackerInfo

fun FacialTrackerInfo.toBundle() = BundleHelper.serialize(this)

fun FacialTrackerInfo.Companion.fromBundle(bundle: Bundle?): FacialTrackerInfo? {
    bundle ?: return null
    return BundleHelper.deserialize(bundle, FacialTrackerInfo::class.java) as FacialTrackerInfo
}
