/*
 * Wraps a mutable list of extended bytes, empty by default.
 */
package com.htc.vr

data class TrackerExtendedData(var exData: List<Byte> = ArrayList())
