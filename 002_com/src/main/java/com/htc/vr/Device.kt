package com.htc.vr

/**
 * A device of the VR runtime. DeviceModule.Stub extends it and reports its connection through
 * Connection.
 */
open class Device {
    /**
     * id is the number the controller service knows the device by (Head 1, Right 2, Left 3, as the
     * device types of NopInputMapper and the native bridge count them); Gamepad takes the next
     * number.
     */
    enum class Type(val id: Int) {
        Head(1),
        Right(2),
        Left(3),
        Gamepad(4)
    }

    interface Connection {
        fun onConnected()
        fun onDisconnected()
    }
}
