/*
 * Int codes for input kinds, all powers of two: Button 1, Touch 2, Analog 4.
 */
package com.htc.vr.sdk.bridge

enum class WvrInputType(val value: Int) {
    Button(1),
    Touch(2),
    Analog(1 shl 2)
}
