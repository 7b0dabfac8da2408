/*
 * Describes one camera image: its format, pixel width and height, byte size and a list of lenses,
 * each mapped to a normalized region of the texture with optional intrinsic and extrinsic data.
 * The companion getters build a new RectF on every access, so mutating one lens's default
 * targetRect leaves other lenses and later defaults untouched.
 */
package com.htc.vr

import android.graphics.RectF

data class VRCameraInfo(
    var imgFormat: ImageFormat     = ImageFormat.ImageFormat_YUV_420,
    var imgWidth: Int              = 0,
    var imgHeight: Int             = 0,
    var imgSize: Int               = 0,
    var lensInfo: List<LensInfo>   = ArrayList<LensInfo>()
)
{
    data class LensInfo(
        var targetRect: RectF                    = textureRectFullScreen,
        var intrinsic: CameraIntrinsic?          = null,
        var extrinsic: CameraExtrinsic?          = null
    )

    data class CameraIntrinsic(
        var focalLengthX: Float                  = 0.0f,
        var focalLengthY: Float                  = 0.0f,
        var principalPointX: Float               = 0.0f,
        var principalPointY: Float               = 0.0f
    )

    data class CameraExtrinsic(
        var position: FloatArray                 = FloatArray(3),
        var orientation: FloatArray              = FloatArray(4)
    )

    enum class ImageFormat(val value: Int) {
        ImageFormat_YUV_420(1)
    }

    companion object {
        //left, top, right, bottom, ranges [0.0, 1.0]
        @JvmStatic
        val textureRectFullScreen: RectF
            get() = RectF(0.0f, 0.0f, 1.0f, 1.0f)

        @JvmStatic
        val textureRectLeftHalf: RectF
            get() = RectF(0.00f, 0.0f, 0.5f, 1.0f)

        /**
         * Shares the 0.5 edge with the left half.
         */
        @JvmStatic
        val textureRectRightHalf: RectF
            get() = RectF(0.50f, 0.0f, 1.0f, 1.0f)

    }
}
