/*
 * Carries four mutable float lists as left and right pairs, each empty by default.
 */
package com.htc.vr

data class SmartMeshData(var smartMeshLeft: List<Float> = ArrayList(),
                         var smartMeshRight: List<Float> = ArrayList(),
                         var smartMeshVerticeLeft: List<Float> = ArrayList(),
                         var smartMeshVerticeRight: List<Float> = ArrayList())
