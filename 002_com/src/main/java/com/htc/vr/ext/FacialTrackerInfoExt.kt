/*
 * Eye and lip facial-tracking version constants, both set to 1.
 */
package com.htc.vr.ext

object FacialTrackerInfoExt {
    const val EYE_VERSION =  1
    const val LIP_VERSION = 1
}
