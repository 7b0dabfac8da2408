/*
 * Describes one interaction profile as a component, a map from user paths to their input paths,
 * and an optional extension. The input sets are flattened once at construction into a single list,
 * which serves membership checks, XML output and comparison. compareTo treats another profile as
 * compatible only when it has the same profile path and every one of its inputs is supported here.
 */
package com.htc.vr.core

import android.util.Log
import com.htc.vr.ComponentInfo

data class InteractionInfo(
    val profile: ComponentInfo,
    val supported: Map<String, Set<String>>,
    val extension: String? = null,
) : Comparable<InteractionInfo> {

    private val TAG : String = "[${javaClass.simpleName}]"

    /**
     * Inputs are collected in the map's iteration order, and an input listed under two user paths
     * appears twice.
     */
    private val list : List<String> = ArrayList<String>().also { all ->
        supported.forEach {
            all.addAll(it.value)
        }
    }

    fun enumerate() : Collection<String> = list

    /**
     * A path counts as supported if it is either an input or a user path key.
     */
    fun isSupported(path: String) : Boolean =
        (path in list) || (path in supported.keys)

    fun generateXml() : String = StringBuilder()
        .append("<array name=\"customization_interaction_profile_0\">\n")
        .also { xml ->
            xml.append("  <item>${profile.path.replace("/interaction_profiles", "")}</item>\n")
            // When there is no extension, an empty item is written, so the items always appear in
            // the same order: profile, extension slot, then inputs. For example, the profile path
            // "/interaction_profiles/a/b" becomes "<item>/a/b</item>".
            extension?.also {
                xml.append("  <item>${it}</item>\n")
            } ?: xml.append("  <item/>\n")
            list.joinTo(xml, separator = "\n") {
                "  <item>${it}</item>"
            }
            xml.append("\n")
            xml.append("</array>")
        }.toString()

    override fun toString(): String = StringBuilder()
        .also {
            it.append("profile=${profile.path}\n")
            extension?.also { ext -> it.append("extension=${ext}\n") }
            it.append("user=[${supported.keys.joinToString(separator = ", ")}]\n")
            it.append("input=\n")
            it.append("${list.joinToString(separator = "\n")}")
        }.toString()

    /**
     * Returns -1 on a profile mismatch or on the first unsupported input of other, and 1
     * otherwise; it never returns 0.
     */
    override fun compareTo(other: InteractionInfo): Int {
        if(other.profile.path != profile.path) {
            Log.e(TAG, "[${other.profile.path}] is not equal [${profile.toString()}]")
            return -1
        }
        other.enumerate().forEach { input ->
            if(isSupported(input) == false) {
                Log.e(TAG, "[${other.profile.path}] is not support [${input}]")
                return -1
            }
        }
        return 1
    }

    /**
     * Only the three constructor values are compared; the derived list and TAG are left out, which
     * keeps this consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InteractionInfo) return false

        if (profile != other.profile) return false
        if (supported != other.supported) return false
        if (extension != other.extension) return false

        return true
    }

    override fun hashCode(): Int {
        var result = profile.hashCode()
        result = 31 * result + supported.hashCode()
        result = 31 * result + (extension?.hashCode() ?: 0)
        return result
    }
}
