/*
 * Mutable record of a form factor and swapchain width, height and layer limits, with the limits
 * defaulting to zero.
 */
package com.htc.vr

data class DisplayForm (
    var factor: DisplayFactor = DisplayFactor.XR_FORM_FACTOR_HEAD_MOUNTED_DISPLAY,
    var maxSwapchainWidth: Int = 0,
    var maxSwapchainHeight: Int = 0,
    var maxSwapchainLayer: Int = 0,
)
