/*
 * Describes a spatial anchor whose id, name, pose and tracking state are all delegated to one
 * StateLink.
 */
package com.htc.vr.core.scene

import com.htc.vr.core.StateLink
import com.htc.vr.scene.VRScene
import com.htc.xr.Pose

class VRSpatialAnchorLink {
    val stateLink = StateLink()

    var id: Long by stateLink // Long
    var name: String? by stateLink // String
    var pose: Pose by stateLink // Pose
    var trackingState: Int by stateLink // Int @VRScene.TrackingState

    /**
     * Defaults are written through the link when the object is built; name is left unset.
     */
    init {
        id = -1L
        pose = Pose.identity
        trackingState = VRScene.TrackingState.TRACKING.ordinal
    }
}
