/*
 * Pairs optional right and left JointDirect values, both mutable.
 */
package com.htc.vr.core

data class HandDirect (
        var right : JointDirect? = null,
        var left : JointDirect? = null
 )
