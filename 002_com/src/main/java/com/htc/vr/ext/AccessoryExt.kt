/*
 * Holds the extension version and the client profile built from it.
 */
package com.htc.vr.ext

import com.htc.vr.core.VRClientProfile

object AccessoryExt {
    val VERSION = 1
    val CONFIG = VRClientProfile(5_001_001, "5.1.1-u04", AccessoryExt.VERSION)
}
