package com.htc.vr.core

import com.htc.vr.Quaternion
import com.htc.vr.Vector3

/**
 * The controller's model files and the offset of its aim pose from the grip pose.
 */
data class ControllerModelInfo(
    var aimPosOffset: Vector3 = Vector3.identity,
    var aimQuatOffset: Quaternion = Quaternion.identity,
    var fbxFilename: String? = null,
    var gltfFilename: String? = null
) {
    companion object
}
