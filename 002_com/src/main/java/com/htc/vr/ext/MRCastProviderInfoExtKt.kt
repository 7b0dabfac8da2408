/*
 * Gives MRCastProviderInfo and RemoteMRCastProviderInfo the same Bundle round trip through
 * BundleHelper. Each fromBundle is attached to the companion and returns null for a null Bundle.
 * Otherwise it casts the deserialized object to the requested type and throws if that type does
 * not match.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.MRCastProviderInfo
import com.htc.vr.core.RemoteMRCastProviderInfo

fun MRCastProviderInfo.toBundle() = BundleHelper.serialize(this)

fun MRCastProviderInfo.Companion.fromBundle(bundle: Bundle?): MRCastProviderInfo? {
    bundle ?: return null
    return BundleHelper.deserialize(bundle, MRCastProviderInfo::class.java) as MRCastProviderInfo
}

fun RemoteMRCastProviderInfo.toBundle() = BundleHelper.serialize(this)

fun RemoteMRCastProviderInfo.Companion.fromBundle(bundle: Bundle?): RemoteMRCastProviderInfo? {
    bundle ?: return null
    return BundleHelper.deserialize(bundle, RemoteMRCastProviderInfo::class.java) as RemoteMRCastProviderInfo
}
