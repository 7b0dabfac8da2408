/*
 * Receives input state changes keyed by path; the caller's static argument type selects the
 * overload, and the XrState overload is the general case.
 */
package com.htc.vr.client

import com.htc.vr.XrState
import com.htc.vr.XrStateBoolean
import com.htc.vr.XrStateFloat
import com.htc.vr.XrStateVector2f

interface InputSourceListener  {
    fun onChange(path: String, state: XrStateBoolean)
    fun onChange(path: String, state: XrStateFloat)
    fun onChange(path: String, state: XrStateVector2f)
    fun onChange(path: String, state: XrState)

}
