/*
 * Implements the callback binder interface by ignoring each call and returning a null Bundle.
 */
package com.htc.vr.core

import android.os.Bundle

internal class NoCallback : ICallback.Stub() {
    override fun call(code: Int, data: Bundle?): Bundle? = null
}
