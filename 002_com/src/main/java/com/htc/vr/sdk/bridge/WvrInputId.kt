/*
 * Int codes for input identifiers; Invalid is -1 and the others run from 0 to 19 without gaps.
 */
package com.htc.vr.sdk.bridge

enum class WvrInputId(val value: Int) {
    Invalid(-1),
    System(0),
    Menu(1),
    Grip(2),
    DPad_Left(3),
    DPad_Up(4),
    DPad_Right(5),
    DPad_Down(6),
    Volume_Up(7),
    Volume_Down(8),
    Bumper(9),
    A(10),
    B(11),
    X(12),
    Y(13),
    Back(14),
    Enter(15),

    Touchpad(16),
    Trigger(17),
    Thumbstick(18),
    Parking(19)
}
