/*
 * Loads a DevProfile from a remote service by copying each Bundle entry, via reflection, into the
 * DevProfile field of the same name. close() runs the release callback supplied by the creator.
 */
package com.htc.vr.client

import android.os.Bundle
import com.htc.vr.DevProfile
import com.htc.vr.component.IVRDevProfile
import com.htc.vr.core.Logger

class VRDevProfile(private val mService: IVRDevProfile, private val mReleaseService: () -> Unit) : AutoCloseable {
    fun load(): DevProfile {
        return try {
            // Any failure, remote or reflective, yields a default DevProfile instead of throwing.
            mService.load().toDevProfile()
        } catch (e: Exception) {
            Logger.w("[VRProfile] $e")
            e.printStackTrace()
            DevProfile()
        }

    }

    override fun close() {
        mReleaseService()
    }

    @Suppress("DEPRECATION")
    private fun Bundle?.toDevProfile(): DevProfile {
        val bundle = this
        if (null == bundle) {
            return DevProfile()
        } else {
            // newInstance needs a no-arg constructor. Keys with no field declared on DevProfile
            // itself are skipped. A value of the wrong type makes field.set throw, and load then
            // returns a default profile.
            val profile = with(DevProfile::class.java.newInstance()) {
                bundle.keySet().forEach {
                    val value = bundle.get(it)
                    try {
                        val field = DevProfile::class.java.getDeclaredField(it)
                        field.isAccessible = true
                        field.set(this, value)
                    } catch (e: NoSuchFieldException) {
                    }
                }
                this
            }
            return profile
        }
    }

}
