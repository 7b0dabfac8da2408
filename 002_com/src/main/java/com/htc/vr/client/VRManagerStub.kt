package com.htc.vr.client

/**
 * The platform's VR manager, which takes profiles such as the IMU recenter one. A client of the VR
 * server has none, so getService gives null and the profile is not sent.
 */
internal object VRManagerStub {
    interface Service {
        fun setProfile(profile: Profile)
    }

    fun getService(): Service? = null
}
