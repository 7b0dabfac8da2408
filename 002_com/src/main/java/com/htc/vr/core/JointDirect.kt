/*
 * Maps each hand joint name to its pose and radius, starting empty and mutable.
 */
package com.htc.vr.core

import com.htc.vr.hand.JointName

data class JointDirect(
        val jointxr : MutableMap<JointName, JointPoseXR> = mutableMapOf()
)
