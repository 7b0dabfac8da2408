/*
 * Exposes version 2 both as a bare number and inside a VRClientProfile; the two literals are
 * separate and do not follow each other.
 */
package com.htc.vr.ext

import com.htc.vr.core.VRClientProfile

object SensorTrackingExt {
    val VERSION = 2
    val CONFIG = VRClientProfile(version = 2)
}
