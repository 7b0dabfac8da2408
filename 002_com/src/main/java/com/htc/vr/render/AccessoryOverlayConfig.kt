package com.htc.vr.render

/**
 * How an accessory is drawn in an overlay: the model asset shown for it.
 */
data class AccessoryOverlayConfig(
    var modelAsset: ModelAssetInfo? = null
) {
    companion object
}
