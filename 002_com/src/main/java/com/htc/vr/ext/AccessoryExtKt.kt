/*
 * Adds Bundle conversion through BundleHelper: RenderAssetInfo and ComponentInfo can both be
 * rebuilt from a Bundle, but only RenderAssetInfo gets toBundle.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.ComponentInfo
import com.htc.vr.RenderAssetInfo
import com.htc.vr.core.BundleHelper

fun RenderAssetInfo.Companion.fromBundle(bundle: Bundle) = BundleHelper.deserialize(bundle, RenderAssetInfo::class.java) as RenderAssetInfo

fun ComponentInfo.Companion.fromBundle(bundle: Bundle) = BundleHelper.deserialize(bundle, ComponentInfo::class.java) as ComponentInfo

fun RenderAssetInfo.toBundle() = BundleHelper.serialize(this)
