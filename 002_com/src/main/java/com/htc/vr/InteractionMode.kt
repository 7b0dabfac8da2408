package com.htc.vr

class InteractionMode {
    /**
     * An interaction mode by its number (1 system default, 2 gaze, 3 controller, as the overlay
     * library counts them). A data class, so it travels through a StateLink as a Bundle.
     */
    data class Type(val id: Int = 1) {
        companion object {
            @JvmField
            val SystemDefault = Type(1)
        }
    }
}
