package com.htc.vr.client.scene

import com.htc.vr.component.scene.IVRSpatialAnchor
import com.htc.vr.core.scene.VRSpatialAnchorLink
import com.htc.vr.scene.VRScene.SpatialAnchorState

/**
 * Represents an anchor in the real world with an associated position and orientation.
 */
class VRSpatialAnchor internal constructor(val binder: IVRSpatialAnchor) {

    /**
     * A link interface for fetching and watching anchor states.
     */
    val link = VRSpatialAnchorLink().also { it.stateLink.link(binder.stateLink) }

    /**
     * @return the name of this anchor.
     */
    val name get() = link.name

    /**
     * @return the state of this anchor.
     */
    val state get() = SpatialAnchorState(link.pose, link.trackingState)
}
