/*
 * Describes a provider by name, package names, and pose and recording support flags, defaulting to
 * empty or false.
 */
package com.htc.vr.core

data class MRCastProviderInfo(
        var name: String = "",
        var pkgName: String = "",
        var remotePkgName: String = "",
        var supportedPose: Boolean = false,
        var supportedRecording: Boolean = false
) {
    companion object
}
