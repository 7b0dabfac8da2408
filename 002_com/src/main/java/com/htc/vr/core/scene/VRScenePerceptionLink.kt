/*
 * Holds scene perception results as properties delegated to one StateLink: the state, the planes,
 * the objects and the visual and collider mesh arrays. Each read and write goes through that link.
 */
package com.htc.vr.core.scene

import com.htc.vr.core.StateLink
import com.htc.vr.scene.VRScene

class VRScenePerceptionLink {
    val stateLink = StateLink()

    var state: Int by stateLink // Int
    var scenePlanes: Array<VRScene.ScenePlane>? by stateLink // Array<ScenePlane>
    var sceneObjects: Array<VRScene.SceneObject>? by stateLink // Array<SceneObject>
    var visualMeshes: LongArray? by stateLink // LongArray
    var colliderMeshes: LongArray? by stateLink // LongArray
}
