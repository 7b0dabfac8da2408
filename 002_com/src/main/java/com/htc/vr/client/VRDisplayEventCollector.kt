/*
 * Collects events from an EventLink for as long as the flow runs and dispatches each one to a
 * VRDisplay. Each event is handled inside the display's own coroutine context. An abnormal event
 * only notifies the listener. A manual focus event first refreshes the display, mesh and frustum
 * in that order, then notifies the listener. Any other code is only logged as a warning.
 */
package com.htc.vr.client

import com.htc.vr.core.EventLink
import com.htc.vr.core.Logger
import com.htc.vr.ext.DisplayConfigureExt
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal suspend fun collectEvents(link: EventLink, display: VRDisplay) {
    Logger.i("[VRDisplay], scope launch")
    link.eventFlow().collect(object : FlowCollector<EventLink.Event> {
        override suspend fun emit(value: EventLink.Event) {
            Logger.i("[VRDisplay], eventFlow collect")
            // Handling switches to display.mScope's context, so the updates and listener calls run
            // there and not on the collector's context.
            withContext(display.mScope.coroutineContext) {
                when (value.code) {
                    DisplayConfigureExt.EVENT_ABNORMAL -> {
                        Logger.i(
                            "[VRDisplay], [DisplayConfigureExt] onAbnormal: listener: "
                                + "${display.mListener}"
                        )
                        display.mListener?.onAbnormal()
                    }
                    DisplayConfigureExt.EVENT_MANUAL_FOCUS -> {
                        Logger.i(
                            "[VRDisplay], [DisplayConfigureExt] onManualFocusChange: listener: "
                                + "${display.mListener}"
                        )
                        // The listener is called only after these three refreshes, so it sees the
                        // new focus state.
                        display.updateDisplay()
                        display.updateMesh()
                        display.fillFrustum()
                        display.mListener?.onManualFocusChange()
                    }
                    else -> {
                        Logger.w("Unknown event is ${value.code}")
                    }
                }
            }
        }
    }
    )
}
