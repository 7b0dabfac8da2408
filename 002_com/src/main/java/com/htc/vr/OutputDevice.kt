/*
 * Nests an enum of device types with a lookup by name.
 */
package com.htc.vr

class OutputDevice {
    enum class Type {
        Haptic;

        companion object {
            /**
             * Matching ignores case, so "HAPTIC" yields Haptic; an unknown name gives null rather
             * than throwing.
             */
            fun findByName(name: String): Type? {
                for (type in values()) {
                    if (type.toString().equals(name, ignoreCase = true))
                        return type
                }
                return null
            }
        }
    }
}
