/*
 * Callback told whether an overlay is shown when focus changes.
 */
package com.htc.vr.client

interface OnFocusChangListener {
    fun onFocusChange(overlayShown: Boolean)
}
