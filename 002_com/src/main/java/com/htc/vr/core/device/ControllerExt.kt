/*
 * Extension functions convert VR math types, controller descriptions, input states and haptic info
 * to and from Android Bundles, mostly by delegating to BundleHelper. Every toBundle hands the
 * whole object to BundleHelper, while the Vector2, Quaternion, ControllerInfo and
 * ControllerModelInfo readers rebuild objects from named keys, so those keys must match what the
 * serializer writes. Nested bundles are read in a chain: ControllerInfo reads its model info
 * through ControllerModelInfo, which uses the Quaternion reader. A null or absent nested bundle
 * gives identity or default values rather than an error.
 */
package com.htc.vr.core.device

import android.os.Bundle
import com.htc.vr.Device
import com.htc.vr.Haptic
import com.htc.vr.InputDevice
import com.htc.vr.OutputDevice
import com.htc.vr.Quaternion
import com.htc.vr.Vector2
import com.htc.vr.Vector3
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.ControllerInfo
import com.htc.vr.core.ControllerModelInfo
import com.htc.vr.core.ControllerProviderInfo
import java.util.Locale

fun Vector2.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun Vector2.Companion.fromBundle(bundle: Bundle?): Vector2 {
   // A null bundle gives Vector2.identity, and a bundle without "x" or "y" gives 0f for that
   // component, because Bundle.getFloat returns 0f for missing keys.
   return if (bundle != null) Vector2(bundle.getFloat("x"), bundle.getFloat("y")) else Vector2.identity

}

fun Quaternion.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun Quaternion.Companion.fromBundle(bundle: Bundle?): Quaternion {
    // This follows the Vector2 reader: a null bundle gives Quaternion.identity, and any missing
    // key among x, y, z and w reads as 0f.
    return if (bundle != null) Quaternion(bundle.getFloat("x"), bundle.getFloat("y"), bundle.getFloat("z"), bundle.getFloat("w")) else Quaternion.identity

}

fun ControllerProviderInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun ControllerProviderInfo.Companion.fromBundle(bundle: Bundle): ControllerProviderInfo {
    return BundleHelper.deserialize(bundle, ControllerProviderInfo::class.java) as ControllerProviderInfo
}

fun ControllerInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun ControllerInfo.Companion.fromBundle(bundle: Bundle): ControllerInfo {
    val instance = ControllerInfo()
    // The stored value is compared with each Device.Type entry, and the matching entry is
    // assigned; if nothing matches, type keeps the default set by ControllerInfo().
    val type = bundle.getSerializable("type")
    if (type != null) {
        Device.Type.values().forEach {
            if (type == it) {
                instance.type = it
            }
        }
    }

    val input = bundle.getBundle("input")
    if (input != null) {
        instance.input = BundleHelper.deserialize(input, InputDevice.Information::class.java) as InputDevice.Information
    }

    // This is always assigned; a missing "modelInfo" bundle yields a default ControllerModelInfo.
    instance.modelInfo = ControllerModelInfo.fromBundle(bundle.getBundle("modelInfo"))
    return instance
}

fun ControllerModelInfo.toBundle(): Bundle {
    return BundleHelper.serialize(this)
}

fun ControllerModelInfo.Companion.fromBundle(bundle: Bundle?): ControllerModelInfo {
    val instance = ControllerModelInfo()
    bundle?.let {
        // The position offset is only replaced when its nested bundle exists, but aimQuatOffset is
        // always overwritten and becomes identity when absent.
        bundle.getBundle("aimPosOffset")?.let {
            instance.aimPosOffset = BundleHelper.fromBundle<Vector3>(it)
        }
        instance.aimQuatOffset = Quaternion.fromBundle(bundle.getBundle("aimQuatOffset"))

        // getString returns null for a missing key, so absent filenames are set to null.
        instance.fbxFilename = bundle.getString("fbxFilename")
        instance.gltfFilename = bundle.getString("gltfFilename")
    }
    return instance
}

fun InputDevice.Vector2fState.toBundle(): Bundle {
    return BundleHelper.toBundle(this)
}

fun InputDevice.Vector2fState.Companion.fromBundle(bundle: Bundle): InputDevice.Vector2fState{
    return BundleHelper.fromBundle<InputDevice.Vector2fState>(bundle)
}

fun InputDevice.BooleanState.toBundle(): Bundle{
    return BundleHelper.toBundle(this)
}

fun InputDevice.BooleanState.Companion.fromBundle(bundle: Bundle): InputDevice.BooleanState{
    return BundleHelper.fromBundle<InputDevice.BooleanState>(bundle)
}

fun InputDevice.FloatState.toBundle(): Bundle{
    return BundleHelper.toBundle(this)
}

fun InputDevice.FloatState.Companion.fromBundle(bundle: Bundle): InputDevice.FloatState{
    return BundleHelper.fromBundle<InputDevice.FloatState>(bundle)
}

/**
 * The receiver is never read; the result comes only from the bundle.
 */
fun InputDevice.Information.fromBundle(bundle: Bundle): InputDevice.Information{
    return BundleHelper.fromBundle<InputDevice.Information>(bundle)
}

fun InputDevice.Information.toBundle(): Bundle{
    return BundleHelper.toBundle(this)
}

fun OutputDevice.Type.Companion.getPath(item: OutputDevice): String {
    // For example, an item whose toString is "Haptic" gives "/output/haptic"; Locale.ROOT keeps
    // the lowercasing the same whatever the device locale.
    return "/output/" + item.toString().toLowerCase(Locale.ROOT)
}

fun Haptic.Info.Companion.fromBundle(bundle: Bundle): Haptic.Info{
    return BundleHelper.fromBundle<Haptic.Info>(bundle)
}

fun Haptic.Info.toBundle(): Bundle{
    return BundleHelper.toBundle(this)
}
