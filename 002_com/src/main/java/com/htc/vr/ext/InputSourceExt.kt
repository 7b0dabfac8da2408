/*
 * One VRClientProfile with its default values, created on first access and then shared.
 */
package com.htc.vr.ext

import com.htc.vr.core.VRClientProfile

object InputSourceExt {
    val CONFIG = VRClientProfile()
}
