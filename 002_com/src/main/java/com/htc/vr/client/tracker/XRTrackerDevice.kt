/*
 * Records, per input action, the set of input types a tracker device supports, built from
 * XRTrackerInput entries.
 */
package com.htc.vr.client.tracker

import com.htc.vr.InputDevice
import java.util.HashMap
import java.util.HashSet

class XRTrackerDevice
{
    private val mInputCapability = HashMap<InputDevice.Action, HashSet<InputDevice.Type> >()
    init
    {
        mInputCapability.clear()
    }

    val inputCapability: Map<InputDevice.Action, Set<InputDevice.Type> >
        get() = mInputCapability

    // Skips inputs that are invalid or lack an action or type. Otherwise it adds the type under
    // its action, creating the set on first use, so repeated types are ignored.
    fun addTrackerInput(trackerInput: XRTrackerInput)
    {
        if (trackerInput.isValid() == false)
            return

        if (trackerInput.inputAction.inputDeviceAction == null || trackerInput.inputAction.inputDeviceType == null)
            return

        val type = trackerInput.inputAction.inputDeviceAction!!
        val id = trackerInput.inputAction.inputDeviceType!!
        if (mInputCapability.containsKey(type))
        {
            val inputData = mInputCapability[type]
            if (inputData != null && inputData.contains(id) == false)
            {
                inputData.add(id)
            }
        }
        else
        {
            val inputData = HashSet<InputDevice.Type>()
            inputData.add(id)
            mInputCapability[type] = inputData
        }
    }

    fun clear()
    {
        mInputCapability.clear()
    }
}
