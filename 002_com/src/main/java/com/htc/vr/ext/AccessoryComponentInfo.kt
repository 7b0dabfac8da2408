/*
 * Carries an accessory component's version, its component info and a map from user string to
 * device binder, and converts to and from a Bundle through BundleHelper. Its dump method follows
 * each device binder to the state link of its first input source. It then logs the interaction
 * profile and every capability as resource-array XML.
 */
package com.htc.vr.ext

import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.htc.vr.ComponentInfo
import com.htc.vr.component.IAccessoryDevice
import com.htc.vr.component.IInputSource
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.IStateLink
import com.htc.vr.core.ReflectionHelper
import com.htc.vr.core.StateLink

data class AccessoryComponentInfo(
    var version: Int = AccessoryExt.VERSION,
    var info: ComponentInfo? = null,
    var deviceList: Map<String, IBinder> = emptyMap()) {

    fun toBundle(): Bundle {
        return BundleHelper.serialize(this)
    }

    // Logs the interaction profile and each device's capabilities as resource-array XML.
    fun dump() {
        // Returns before any binder call unless VERBOSE logging is enabled for the
        // INTERACTION_PROFILE tag.
        if (!Log.isLoggable("INTERACTION_PROFILE", Log.VERBOSE)) return
        val xml = StringBuilder("<array name=\"customization_interaction_profile_0\">\n")
        // info must be non-null here or this throws; the path loses "/interaction_profiles", so
        // "/interaction_profiles/a/b" becomes "/a/b".
        val profilePath = info!!.path.replace("/interaction_profiles","")
        xml.append("  <item>$profilePath</item>\n")
        xml.append("  <item>@array/customization_capability_0</item>\n")
        xml.append("</array>\n")

        xml.append("<array name=\"customization_capability_0\">\n")
        deviceList.forEach { (user, binder) ->
            val accessory = ReflectionHelper.asInterface(binder, IAccessoryDevice::class.java) as IAccessoryDevice
            val inputSources = accessory.getInformation(binder, Bundle())
                    .let { AccessoryDeviceInfo.fromBundle(it).features }
                    .filterIsInstance<IInputSource>()
            // first() throws if a device has no IInputSource feature, and the stateLink binder
            // must be present.
            val stateLinkBinder = inputSources.first()
                    .getInformation(binder, Bundle())
                    .getBinder("stateLink")!!
            val stateLinker = StateLink().link(
                    ReflectionHelper.asInterface(stateLinkBinder, IStateLink::class.java) as IStateLink)
            val capabilities = stateLinker["capabilities"]!! as ArrayList<*>
            // Each item joins the user key and the capability string with no separator.
            capabilities.forEach { xml.append("  <item>$user${it as String}</item>\n") }
            stateLinker.close()
        }
        xml.append("</array>")
        Log.v("INTERACTION_PROFILE", xml.toString())
    }

    companion object {
        fun fromBundle(bundle: Bundle): AccessoryComponentInfo {
            return BundleHelper.deserialize(bundle, AccessoryComponentInfo::class.java) as AccessoryComponentInfo
        }
    }
}
