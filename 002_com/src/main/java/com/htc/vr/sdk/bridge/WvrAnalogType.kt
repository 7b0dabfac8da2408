/*
 * Int codes for analog input kinds, each exposed through `value`.
 */
package com.htc.vr.sdk.bridge

enum class WvrAnalogType(val value: Int) {
    None(0),
    TwoDim(1),
    OneDim(2)
}
