/*
 * Declares a read-only list of RenderAssetInfo entries that implementations supply.
 */
package com.htc.vr.client

import com.htc.vr.RenderAssetInfo

interface RenderAsset {

    val infomation: List<RenderAssetInfo>
}
