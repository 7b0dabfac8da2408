package com.htc.vr.client.scene

import com.htc.vr.component.scene.IVRScenePerception
import com.htc.vr.core.scene.VRScenePerceptionLink
import com.htc.vr.ext.fromBundle
import com.htc.vr.scene.VRScene.SceneMeshBuffer
import com.htc.vr.scene.VRScene.SceneObject
import com.htc.vr.scene.VRScene.ScenePerceptionState
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneLabel
import com.htc.vr.scene.VRScene.ScenePlaneType

/**
 * A VRScenePerception represents a single scene perception which can be stopped individually.
 */
class VRScenePerception(internal val binder: IVRScenePerception) {

    /**
     * @return the [VRScenePerceptionLink] linked to the state of this perception on the service side.
     */
    val link = VRScenePerceptionLink().also { it.stateLink.link(binder.stateLink) }

    /**
     * link.state is an index into ScenePerceptionState. An out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    val state get() = ScenePerceptionState.values()[link.state]

    /**
     * Gets the list of planes that represent the scene's planar surfaces in world space.
     *
     * @param time the timestamp for which the application wishes to reference from.
     * @param typeFilter a [ScenePlane.type] filter. Pass `null` if all types of planes are requested.
     * @param labelFilter a [ScenePlane.label] filter. Pass `null` if all labels of planes are requested.
     * @return a list of planes that the application is interested in.
     */
    fun getScenePlanes(time: Long,
                       typeFilter: ScenePlaneType? = null,
                       labelFilter: ScenePlaneLabel? = null): List<ScenePlane> {
        // toList takes a snapshot before filtering. Filters match against enum ordinals, and a
        // null filter keeps everything. When the link holds no planes yet, the result is empty
        // rather than null.
        return link.scenePlanes
            ?.let { it.toList() }
            ?.filter { typeFilter == null || it.type == typeFilter.ordinal }
            ?.filter { labelFilter == null || it.label == labelFilter.ordinal }
            ?: emptyList()
    }

    /**
     * Gets the list of detected objects that represent the scene's non-static objects in world space.
     *
     * @param time the timestamp for which the application wishes to reference from.
     * @return a list of detected objects.
     */
    fun getSceneObjects(time: Long): List<SceneObject> {
        // Returns an empty list, never null, while the link holds no objects.
        return link.sceneObjects
            ?.let { it.toList() }
            ?: emptyList()
    }

    /**
     * @return a list of identifiers that can be passed to [getSceneMeshBuffer].
     */
    val visualMeshes get() = link.visualMeshes ?: LongArray(0)

    /**
     * @return a list of identifiers that can be passed to [getSceneMeshBuffer].
     */
    val colliderMeshes get() = link.colliderMeshes ?: LongArray(0)

    /**
     * The !! throws NullPointerException when fromBundle yields null for the returned bundle.
     */
    fun getSceneMeshBuffer(meshBufferId: Long): SceneMeshBuffer
        = SceneMeshBuffer.fromBundle(binder.getSceneMeshBuffer(meshBufferId))!!
}
