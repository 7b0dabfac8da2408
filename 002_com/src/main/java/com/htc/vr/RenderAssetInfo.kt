/*
 * Holds a nullable package name and file name, both null by default.
 */
package com.htc.vr

data class RenderAssetInfo(
        var packageName: String? = null,
        var filename: String? = null
) {
    companion object
}
