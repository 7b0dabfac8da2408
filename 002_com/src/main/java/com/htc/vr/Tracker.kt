/*
 * Groups tracker constants and value types: integer event codes, a Role enum mapped from integers,
 * capability flags, and name and serial config.
 */
package com.htc.vr

open class Tracker {

    companion object {
        const val EVENT_ABNORMAL = 1

        const val EVENT_ADD_TRACKERDEVICE = 2

        const val EVENT_REMOVE_TRACKERDEVICE = 3

        const val EVENT_UPDATE_INTERACTION_INFO = 4
    }

    /***
     * Tracker role
     */
    enum class Role (val value:Int){
        Undefined(0), Standalone(1), Pair1_Right(2), Pair1_Left(3);
        companion object {
            /**
             * Scans every Role for a matching value and returns null for unknown integers; for
             * example, 3 gives Pair1_Left and 7 gives null.
             */
            fun valueOf(value:Int): Role?{
                for(bt in Role.values()){
                    if(bt.value == value){
                        return bt
                    }
                }
                return null
            }
        }
    }

    /**
     * Every capability flag defaults to false.
     */
    data class Capabilities(var supportsOrientationTracking: Boolean = false, var supportsPositionTracking: Boolean = false,
                            var supportsInputDevice: Boolean = false, var supportsHapticVibration: Boolean = false,
                            var supportsBatteryLevel: Boolean = false, var supportsExtendedData: Boolean = false)

    data class ConfigInfo(var deviceName: String = "", var serialNumber: String = "")
}
