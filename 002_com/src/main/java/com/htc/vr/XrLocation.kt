/*
 * Location suffixes that XrActionPath appends after an underscore; the compound values join a side
 * with upper or lower.
 */
package com.htc.vr

object XrLocation {
    const val Left = "left"
    const val Left_Upper = "${Left}_upper"
    const val Left_Lower = "${Left}_lower"
    const val Right = "right"
    const val Right_Upper = "${Right}_upper"
    const val Right_Lower = "${Right}_lower"
    const val Upper = "upper"
    const val Lower = "lower"
}
