package com.htc.vr

/**
 * Form factor of a display, after the OpenXR form factors.
 */
enum class DisplayFactor {
    XR_FORM_FACTOR_HEAD_MOUNTED_DISPLAY
}
