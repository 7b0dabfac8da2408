package com.htc.vr.hand

/** [HandPoseState] sealed class */
sealed class HandPoseState
