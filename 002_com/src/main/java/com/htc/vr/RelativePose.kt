/*
 * Pairs a nullable identifier with an offset pose that defaults to identity.
 */
package com.htc.vr

data class RelativePose(
        var identifier: String? = null,
        var offset: com.htc.xr.Pose = com.htc.xr.Pose.identity
) {
    companion object
}
