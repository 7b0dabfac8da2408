package com.htc.vr

class EyeTrackingEvent {
    companion object {
        /**
         * Event code.
         * Eye device connect status changed.
         */
        const val EVENT_DEVICE_IS_CONNECTED = 1

        /**
         * Event code.
         * Eye device recover status changed.
         */
        const val EVENT_DEVICE_RECOVERY = 2
    }

    interface EventListener {
        /**
         * The eventCode argument is one of the EVENT_ constants above.
         */
        fun onEvent(eventCode: Int, eventData: String)
    }
}
