/*
 * Groups hand constants: an abnormal event code of 1, a Tracker version of 2 and a Gesture version
 * of 3. Gesture.Profile holds a set of demanded ints and round-trips through BundleHelper's
 * generic toBundle and fromBundle.
 */
package com.htc.vr.ext

import android.os.Bundle
import com.htc.vr.core.BundleHelper

class HandExt {

    companion object {
        const val EVENT_ABNORMAL = 1
    }

    class Tracker {
        companion object {
            const val VERSION = 2
        }
    }

    class Gesture {
        companion object {
            const val VERSION = 3

        }

        data class Profile(var demand: Set<Int> = emptySet()) {
            fun toBundle() = BundleHelper.toBundle(this)

            companion object {
                fun from(bundle: Bundle): Profile = bundle.run {
                    return BundleHelper.fromBundle<Profile>(bundle)
                }
            }
        }
    }

}
