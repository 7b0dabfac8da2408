/*
 * Holds version constants for the hand tracker and gesture features, plus a gesture Profile that
 * converts to and from an Android Bundle; both directions of that conversion delegate to
 * BundleHelper.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper

class HandExt {
    class Tracker {
        companion object {
            /**
             * @suppress
             */
            @JvmField
            val VERSION = 2
        }
    }

    class Gesture {
        companion object {
            /**
             * @suppress
             */
            @JvmField
            val VERSION = 3
        }

        /**
         * demand defaults to an empty set, so a Profile built with no arguments starts with no
         * entries.
         */
        data class Profile(
            var demand: Set<Int> = setOf()
        ) {
            companion object {
                fun from(bundle: Bundle): Profile {
                    return BundleHelper.fromBundle(bundle, Profile::class.java)
                }
            }

            fun toBundle(): Bundle {
                return BundleHelper.toBundle(this)
            }
        }
    }

    companion object {
        const val EVENT_ABNORMAL = 1
    }
}
