/*
 * Holds separate left and right float lists, each starting as a new empty ArrayList.
 */
package com.htc.vr

import java.util.ArrayList

data class MeshData (
        var distortionMeshLeft: MutableList<Float> = ArrayList(),
        var distortionMeshRight: MutableList<Float> = ArrayList()
)
