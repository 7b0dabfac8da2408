package com.htc.vr.core

import com.htc.vr.VRHmdInfo

/**
 * What the HMD service hands a client: the StateLink that carries the HMD's states and the HMD's
 * information.
 */
data class VRHmdStatus(
    var updateStateLink: IStateLink? = null,
    var hmdInfo: VRHmdInfo = VRHmdInfo()
) {
    companion object
}
