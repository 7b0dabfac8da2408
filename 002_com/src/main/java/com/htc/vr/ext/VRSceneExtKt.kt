/*
 * Gives each VRScene data type here a toBundle and a companion fromBundle, and both directions
 * delegate to BundleHelper. Each fromBundle passes the target class to BundleHelper.deserialize
 * and casts the result to that type. A null bundle short-circuits to null through the safe call.
 * Each type must declare a companion object, or its fromBundle extension will not compile.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper
import com.htc.vr.scene.VRScene

fun VRScene.ScenePlaneGetInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

/**
 * The class literal tells BundleHelper what to build and must name the same type as the cast, or
 * the cast can fail at runtime.
 */
fun VRScene.ScenePlaneGetInfo.Companion.fromBundle(bundle: Bundle?): VRScene.ScenePlaneGetInfo? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.ScenePlaneGetInfo::class.java) as VRScene.ScenePlaneGetInfo }
}

fun VRScene.ScenePlane.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRScene.ScenePlane.Companion.fromBundle(bundle: Bundle?): VRScene.ScenePlane? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.ScenePlane::class.java) as VRScene.ScenePlane }
}

fun VRScene.SceneObjectGetInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRScene.SceneObjectGetInfo.Companion.fromBundle(bundle: Bundle?): VRScene.SceneObjectGetInfo? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.SceneObjectGetInfo::class.java) as VRScene.SceneObjectGetInfo }
}

fun VRScene.SceneObject.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRScene.SceneObject.Companion.fromBundle(bundle: Bundle?): VRScene.SceneObject? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.SceneObject::class.java) as VRScene.SceneObject }
}

fun VRScene.SceneMeshBuffer.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

/**
 * As with the other types, fromBundle(null) returns null rather than an empty SceneMeshBuffer.
 */
fun VRScene.SceneMeshBuffer.Companion.fromBundle(bundle: Bundle?): VRScene.SceneMeshBuffer? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.SceneMeshBuffer::class.java) as VRScene.SceneMeshBuffer }
}

fun VRScene.SpatialAnchorCreateInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRScene.SpatialAnchorCreateInfo.Companion.fromBundle(bundle: Bundle?): VRScene.SpatialAnchorCreateInfo? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.SpatialAnchorCreateInfo::class.java) as VRScene.SpatialAnchorCreateInfo }
}

fun VRScene.SpatialAnchorState.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun VRScene.SpatialAnchorState.Companion.fromBundle(bundle: Bundle?): VRScene.SpatialAnchorState? {
    return bundle?.let { BundleHelper.deserialize(it, VRScene.SpatialAnchorState::class.java) as VRScene.SpatialAnchorState }
}
