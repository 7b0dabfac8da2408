/*
 * Holds one process-wide overlay-shown flag and pushes each change to the registered listeners. A
 * listener added while the flag is true is called at once with true.
 */
package com.htc.vr.client

import android.util.Log

class FocusControl {
    companion object {

        private val _listeners: MutableSet<OnFocusChangListener> = mutableSetOf()
        @Volatile
        private var _overlayShown: Boolean = false

        fun addListener(listener: OnFocusChangListener) {
            _listeners.add(listener)
            if (_overlayShown) {
                listener.onFocusChange(_overlayShown)
            }
        }

        fun removeListener(listener: OnFocusChangListener) {
            _listeners.remove(listener)
        }

        fun setOverlayShown(value: Boolean) {
            Log.d("OVERLAY", "overlayShown=$value")
            // check throws IllegalStateException when the value equals the current flag, so calls
            // must alternate. For example, a first call with false, while the flag is still false,
            // throws.
            check(overlayShown != value)
            if (overlayShown != value) {
                _overlayShown = value
                for (listener in FocusControl._listeners) {
                    listener.onFocusChange(overlayShown)
                }
            }
        }

        val overlayShown: Boolean
            get() = _overlayShown
    }
}
