package com.htc.vr

/**
 * Display configuration loaded from the display service through BundleHelper. extras holds
 * Properties text (frustum values); the stencil mesh fields are strings as sent.
 */
data class DisplayConfigure(
    var displayForm: DisplayForm? = DisplayForm(),
    var screenValue: ScreenValue? = ScreenValue(),
    var renderParams: RenderParams? = RenderParams(),
    var distortion: DistortionValue? = DistortionValue(),
    var renderEffect: RenderEffect? = RenderEffect(),
    var extras: String = "",
    var stencilMesh: String = "",
    var stencilMeshVisible: String = "",
    var stencilMeshLine: String = ""
) {
    /**
     * Empty companion lets callers attach extension members to DisplayConfigure.Companion.
     */
    companion object
}
