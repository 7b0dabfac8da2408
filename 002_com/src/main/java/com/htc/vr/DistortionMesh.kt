/*
 * Mutable holder for optional mesh data that is null by default; the empty companion object lets
 * code elsewhere attach companion extensions.
 */
package com.htc.vr

data class DistortionMesh(
    var meshData: MeshData? = null
) {
    companion object;
}
