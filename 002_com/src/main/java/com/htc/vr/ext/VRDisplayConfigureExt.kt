/*
 * Adds Bundle conversion to DisplayConfigure, DistortionMesh and SmartMesh. Every serializer hands
 * the object to BundleHelper, and every reader casts the helper's result back.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.DisplayConfigure
import com.htc.vr.DistortionMesh
import com.htc.vr.SmartMesh
import com.htc.vr.core.BundleHelper

fun DisplayConfigure.toBundle(): Bundle = BundleHelper.serialize(this)
fun DisplayConfigure.Companion.fromBundle(bundle: Bundle?): DisplayConfigure {
    // A null bundle returns a freshly constructed DisplayConfigure, so callers never receive null.
    return bundle?.let {
        BundleHelper.deserialize(bundle, DisplayConfigure::class.java) as DisplayConfigure
    } ?: DisplayConfigure()
}

fun DistortionMesh.toBundle(): Bundle = BundleHelper.serialize(this)
fun DistortionMesh.Companion.fromBundle(bundle: Bundle?): DistortionMesh {
    // The mesh readers share the null rule: a missing bundle yields an empty default mesh.
    return bundle?.let {
        BundleHelper.deserialize(bundle, DistortionMesh::class.java) as DistortionMesh
    } ?: DistortionMesh()
}

fun SmartMesh.toBundle(): Bundle = BundleHelper.serialize(this)
fun SmartMesh.Companion.fromBundle(bundle: Bundle?): SmartMesh {
    // A non-null bundle whose contents deserialize to another type fails at the cast.
    return bundle?.let {
        BundleHelper.deserialize(bundle, SmartMesh::class.java) as SmartMesh
    } ?: SmartMesh()
}
