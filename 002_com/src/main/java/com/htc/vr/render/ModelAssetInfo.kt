package com.htc.vr.render

/**
 * A model asset, named like RenderAssetInfo by the package that holds it and its file name.
 */
data class ModelAssetInfo(
    var packageName: String? = null,
    var filename: String? = null
) {
    companion object
}
