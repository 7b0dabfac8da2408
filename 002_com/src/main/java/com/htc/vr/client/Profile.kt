package com.htc.vr.client

import android.os.Bundle

/**
 * A named set of values for the VR manager: strings through puts, numbers through putd.
 */
internal class Profile {
    val values = Bundle()

    fun puts(key: String, value: String) = values.putString(key, value)

    fun putd(key: String, value: Double) = values.putDouble(key, value)

    override fun toString() = values.keySet().joinToString(", ", "Profile(", ")") { "$it=${values.get(it)}" }
}
