/*
 * Holds an optional SmartMeshData that stays null until assigned.
 */
package com.htc.vr

data class SmartMesh(var meshData: SmartMeshData? = null) {

    companion object
}
