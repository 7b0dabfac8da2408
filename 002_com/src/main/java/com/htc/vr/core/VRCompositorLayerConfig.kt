/*
 * Describes a compositor layer as two per-eye lists of render targets, each pairing a destination
 * rectangle with a texture rectangle, and converts it to and from an Android Bundle. toBundle
 * passes the instance to BundleHelper and swaps the two target lists for bundle lists. from
 * reverses this by reflection, matching bundle keys to declared field names. Companion factories
 * supply full-screen and half-width rectangles.
 */
package com.htc.vr.core

import android.graphics.RectF
import android.os.Bundle

data class VRCompositorLayerConfig(
    var leftEyeTargets: MutableList<RenderTarget> = ArrayList(),
    var rightEyeTargets: MutableList<RenderTarget> = ArrayList()
) {
    fun toBundle(): Bundle {
        // The mapper returns every value unchanged except the two target-list keys, which are
        // rebuilt from the current properties as lists of bundles.
        return BundleHelper.toBundle(this) { key, value ->
            var mapped: Any? = value
            if (key == "leftEyeTargets") {
                mapped = BundleHelper.toBundles(leftEyeTargets)
            } else if (key == "rightEyeTargets") {
                mapped = BundleHelper.toBundles(rightEyeTargets)
            }
            mapped
        }
    }

    data class RenderTarget(
        var targetRect: RectF = getTargetRectFullScreen(),
        var textureRect: RectF = getTextureRectFullScreen()
    )

    companion object {
        fun getTargetRectFullScreen(): RectF {
            // Target rectangles span -1 to 1 with top 1 and bottom -1, so the left half runs from
            // x -1 to 0.
            return RectF(-1f, 1f, 1f, -1f)
        }

        fun getTargetRectLeftHalf(): RectF {
            return RectF(-1f, 1f, 0f, -1f)
        }

        fun getTargetRectRightHalf(): RectF {
            return RectF(0f, 1f, 1f, -1f)
        }

        fun getTextureRectFullScreen(): RectF {
            // Texture rectangles span 0 to 1 with top 0, so the halves split at x 0.5.
            return RectF(0f, 0f, 1f, 1f)
        }

        fun getTextureRectLeftHalf(): RectF {
            return RectF(0f, 0f, 0.5f, 1f)
        }

        fun getTextureRectRightHalf(): RectF {
            return RectF(0.5f, 0f, 1f, 1f)
        }

        fun getRenderTargetLeftEye(): RenderTarget {
            // The eye covers the whole target but samples only its half of the texture.
            return RenderTarget(
                targetRect = getTargetRectFullScreen(),
                textureRect = getTextureRectLeftHalf()
            )
        }

        fun getRenderTargetRightEye(): RenderTarget {
            return RenderTarget(
                targetRect = getTargetRectFullScreen(),
                textureRect = getTextureRectRightHalf()
            )
        }

        // Rebuilds a config by writing each bundle entry into the field of the same name;
        // unknown keys are skipped.
        @Throws(IllegalAccessException::class, java.lang.InstantiationException::class)
        fun from(bundle: Bundle?): VRCompositorLayerConfig {
            if (bundle == null) {
                // A null bundle yields a config with two empty lists.
                return VRCompositorLayerConfig()
            }
            // Reflective creation relies on the no-argument constructor that Kotlin emits because
            // every parameter has a default.
            val config = VRCompositorLayerConfig::class.java.newInstance()
            for (key in bundle.keySet()) {
                val value = bundle[key]
                try {
                    val field =
                        VRCompositorLayerConfig::class.java.getDeclaredField(key)
                    field.isAccessible = true
                    var fieldValue: Any? = value
                    if (key == "leftEyeTargets" || key == "rightEyeTargets") {
                        // Target lists may arrive as a List or an array. Any other type throws a
                        // RuntimeException, which the NoSuchFieldException handler below does not
                        // catch.
                        val vals: List<*> = when (value) {
                            is List<*> -> {
                                value
                            }
                            is Array<*> -> {
                                java.util.Arrays.asList(
                                    *value as Array<Any?>
                                )
                            }
                            else -> {
                                throw RuntimeException("unsupported type: $value")
                            }
                        }
                        val targets: MutableList<RenderTarget> = ArrayList()
                        for (obj in vals) {
                            // Each element must be a Bundle, or the cast throws
                            // ClassCastException.
                            val ibundle = obj as Bundle
                            val target = RenderTarget::class.java.newInstance()
                            for (ikey in ibundle.keySet()) {
                                val targetValue = ibundle[ikey]
                                try {
                                    val ifield =
                                        RenderTarget::class.java.getDeclaredField(ikey)
                                    ifield.isAccessible = true
                                    // Values are assigned without conversion, so they must already
                                    // be RectF. A key with no matching field is skipped, and a
                                    // field with no key keeps its default.
                                    ifield[target] = targetValue
                                } catch (ignored: NoSuchFieldException) {
                                }
                            }
                            targets.add(target)
                        }
                        fieldValue = targets
                    }
                    // Keys other than the two lists get the raw bundle value.
                    field[config] = fieldValue
                } catch (ignored: NoSuchFieldException) {
                }
            }
            return config
        }
    }
}
