/*
 * Gives the VRScene scene-object, spatial-anchor, marker and plane types a matching pair of Bundle
 * conversions. toBundle hands the object to BundleHelper.serialize. fromBundle returns null for a
 * null bundle; otherwise it hands the bundle and target class to BundleHelper.deserialize and
 * casts the result. A round trip therefore works only as far as BundleHelper reads back what it
 * wrote for that class. Unlike the Vector3 and Pose readers, every reader here takes and returns a
 * nullable value, so callers must handle a missing result.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.scene.VRScene.ArucoMarker
import com.htc.vr.scene.VRScene.SceneMeshBuffer
import com.htc.vr.scene.VRScene.SceneObject
import com.htc.vr.scene.VRScene.SceneObjectGetInfo
import com.htc.vr.scene.VRScene.ScenePlane
import com.htc.vr.scene.VRScene.ScenePlaneGetInfo
import com.htc.vr.scene.VRScene.SpatialAnchorCreateInfo
import com.htc.vr.scene.VRScene.SpatialAnchorState
import com.htc.vr.scene.VRScene.TrackableMarkerCreateInfo

/*
 * SceneObject
 */

fun SceneObjectGetInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun SceneObjectGetInfo.Companion.fromBundle(bundle: Bundle?): SceneObjectGetInfo? {
    // The ?. operator skips deserialization only when the bundle itself is null.
    return bundle?.let { BundleHelper.deserialize(it, SceneObjectGetInfo::class.java) as SceneObjectGetInfo }
}

fun SceneObject.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun SceneObject.Companion.fromBundle(bundle: Bundle?): SceneObject? {
    // If a non-null bundle deserializes to null, the cast to the non-null type throws instead of
    // returning null.
    return bundle?.let { BundleHelper.deserialize(it, SceneObject::class.java) as SceneObject }
}

fun SceneMeshBuffer.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun SceneMeshBuffer.Companion.fromBundle(bundle: Bundle?): SceneMeshBuffer? {
    // Goes through the same generic path as the other types, so a mesh buffer round-trips only as
    // far as BundleHelper handles its fields.
    return bundle?.let { BundleHelper.deserialize(it, SceneMeshBuffer::class.java) as SceneMeshBuffer }
}


/*
 * SceneAnchor
 */

fun SpatialAnchorCreateInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun SpatialAnchorCreateInfo.Companion.fromBundle(bundle: Bundle?): SpatialAnchorCreateInfo? {
    // Null in gives null out, so a caller cannot tell a missing bundle from a missing anchor
    // request.
    return bundle?.let { BundleHelper.deserialize(it, SpatialAnchorCreateInfo::class.java) as SpatialAnchorCreateInfo }
}

fun SpatialAnchorState.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun SpatialAnchorState.Companion.fromBundle(bundle: Bundle?): SpatialAnchorState? {
    return bundle?.let { BundleHelper.deserialize(it, SpatialAnchorState::class.java) as SpatialAnchorState }
}

/*
 * Marker
 */

fun TrackableMarkerCreateInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun TrackableMarkerCreateInfo.Companion.fromBundle(bundle: Bundle?): TrackableMarkerCreateInfo? {
    // Same contract as the other readers: null only for a null bundle, and a throw on a wrong
    // class or a null result.
    return bundle?.let { BundleHelper.deserialize(it, TrackableMarkerCreateInfo::class.java) as TrackableMarkerCreateInfo }
}

fun ArucoMarker.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun ArucoMarker.Companion.fromBundle(bundle: Bundle?): ArucoMarker? {
    return bundle?.let { BundleHelper.deserialize(it, ArucoMarker::class.java) as ArucoMarker }
}

/*
 * Plane
 */

fun ScenePlane.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun ScenePlane.Companion.fromBundle(bundle: Bundle?): ScenePlane? {
    // Plane data takes the same serialize and deserialize path as every other type here.
    return bundle?.let { BundleHelper.deserialize(it, ScenePlane::class.java) as ScenePlane }
}

fun ScenePlaneGetInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

// bundle is nullable
fun ScenePlaneGetInfo.Companion.fromBundle(bundle: Bundle?): ScenePlaneGetInfo? {
    return bundle?.let { BundleHelper.deserialize(it, ScenePlaneGetInfo::class.java) as ScenePlaneGetInfo }
}
