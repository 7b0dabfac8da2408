package com.htc.vr.hand

/**
 * Hand Hold State
 */
data class HandHoldState(
    var role: HandHoldRoleType = HandHoldRoleType.None,
    var holdObject: HandHoldObjectType = HandHoldObjectType.None,
) : HandPoseState()
