/*
 * Keeps the latest click, touch, value, axis and pose state for each input path a device declares,
 * and reports changes to an optional listener. The constructor fills a map, keyed by path strings,
 * from the capability table. Each stored value starts at false, zero or identity. Every setter
 * first validates the action and type through checkPath, then replaces the stored state. It calls
 * the matching listener method when the new value differs from what was stored. Getters run the
 * same check, then copy the stored value and timestamp into a state object the caller supplies.
 */
package com.htc.vr

import android.os.IBinder
import android.util.Log

/**
 * asBinder returns mBinder unchanged, and setListener can swap or clear listener at any time.
 */
class InputDeviceImpl(
    private val information: InputDevice.Information,
    private val mBinder: IBinder,
    private var listener: InputDevice.Listener? = null
) : InputDevice {
    private val TAG: String = "[InputDevice]"
    /**
     * Keys come from InputDevice.getPath(type, action). Click, touch and pose paths hold a
     * BooleanState, value paths a FloatState and axis paths a Vector2fState, and the getters'
     * casts depend on this.
     */
    private val map: MutableMap<String, Any> = mutableMapOf()
    init {
        // capability maps each action to the device types that support it, so one entry is made
        // per type and action pair.
        for (action in information.capability) {
            for (inputDev in action.value) {
                val inputPath = InputDevice.Companion.getPath(inputDev, action.key)
                when (action.key) {
                    InputDevice.Action.Click, InputDevice.Action.Touch, InputDevice.Action.Pose -> {
                        // Configure value
                        map[inputPath] = InputDevice.BooleanState(false, 0)
                    }
                    InputDevice.Action.Axis -> {
                        // Configure value
                        map[inputPath] = InputDevice.Vector2fState(Vector2.identity, 0)
                    }
                    InputDevice.Action.Value -> {
                        map[inputPath] = InputDevice.FloatState(0f, 0)
                    }
                    else -> {
                        // Other actions get no map entry and are only logged.
                        Log.w(TAG, "not support ${action.key}")
                    }
                }
            }
        }
    }

    override fun getInformation(): InputDevice.Information {
        return information
    }
    override fun getListener(): InputDevice.Listener? {
        return listener
    }
    override fun setListener(listener: InputDevice.Listener?) {
        this.listener = listener
    }

    /**
     * Throws IllegalArgumentException when the capability table has no entry for the action, or
     * when that action's list lacks the type. Every setter and getter calls this first, so an
     * unsupported input throws before the map is touched.
     */
    private fun checkPath(actionType: InputDevice.Action, inputDev: InputDevice.Type): String {
        getInformation().capability[actionType]?.also {
            if (!it.contains(inputDev)) {
                throw IllegalArgumentException("Not support" + InputDevice.Companion.getPath(inputDev, actionType))
            }
        } ?: throw IllegalArgumentException("Not support $inputDev")
        
        return InputDevice.Companion.getPath(inputDev, actionType)
    }

    override fun setClickState(inputDev: InputDevice.Type, value: Boolean, timestamp: Long) {
        val path = checkPath(InputDevice.Action.Click, inputDev)
        // Stays true when no state of the expected class is stored, so the listener is notified in
        // that case.
        var changed = true
        map[path]?.let {
            if (it is InputDevice.BooleanState) {
                // timestamps are compared, but the new state is always stored
                val currentTimestamp = it.timestamp
                if (currentTimestamp < timestamp) {
                } else if (currentTimestamp == timestamp) {
                } else {
                }
                // The listener hears only a changed value.
                changed = it.value != value
            }
        }
        // Example: with false stored at timestamp 5, a call with true at timestamp 3 stores true
        // at 3 and calls onClick.
        InputDevice.BooleanState(value, timestamp).also {
            map[path] = it
            // The listener is read at notify time, and a null listener means no callback.
            if (changed) getListener()?.onClick(inputDev, it)
        }
    }

    override fun setTouchState(inputDev: InputDevice.Type, value: Boolean, timestamp: Long) {
        val path = checkPath(InputDevice.Action.Touch, inputDev)
        // Same flow as setClickState, but reporting through onTouch.
        var changed = true
        map[path]?.let {
            if (it is InputDevice.BooleanState) {
                // timestamps are compared, but the new state is always stored
                val currentTimestamp = it.timestamp
                if (currentTimestamp < timestamp) {
                } else if (currentTimestamp == timestamp) {
                } else {
                }
                // The listener hears only a changed value.
                changed = it.value != value
            }
        }
        InputDevice.BooleanState(value, timestamp).also {
            map[path] = it
            if (changed) getListener()?.onTouch(inputDev, it)
        }
    }

    override fun setValueState(inputDev: InputDevice.Type, value: Float, timestamp: Long) {
        val path = checkPath(InputDevice.Action.Value, inputDev)
        // Same flow as setClickState, with a Float state and onValue.
        var changed = true
        map[path]?.let {
            if (it is InputDevice.FloatState) {
                // timestamps are compared, but the new state is always stored
                val currentTimestamp = it.timestamp
                if (currentTimestamp < timestamp) {
                } else if (currentTimestamp == timestamp) {
                } else {
                }
                // The listener hears only a changed value.
                changed = it.value != value
            }
        }
        InputDevice.FloatState(value, timestamp).also {
            map[path] = it
            if (changed) getListener()?.onValue(inputDev, it)
        }
    }

    override fun setAxisState(inputDev: InputDevice.Type, value: Vector2, timestamp: Long) {
        val path = checkPath(InputDevice.Action.Axis, inputDev)
        // Same flow as setClickState, with a Vector2 state and onAxis.
        var changed = true
        map[path]?.let {
            if (it is InputDevice.Vector2fState) {
                // timestamps are compared, but the new state is always stored
                val currentTimestamp = it.timestamp
                if (currentTimestamp < timestamp) {
                } else if (currentTimestamp == timestamp) {
                } else {
                }
                // The listener hears only a changed value.
                changed = it.value != value
            }
        }
        InputDevice.Vector2fState(value, timestamp).also {
            map[path] = it
            if (changed) getListener()?.onAxis(inputDev, it)
        }
    }

    /**
     * Pose takes no timestamp, so the stored state always gets timestamp 0, and getPoseState
     * reports 0.
     */
    override fun setPoseState(inputDev: InputDevice.Type, value: Boolean) {
        val path = checkPath(InputDevice.Action.Pose, inputDev)
        // Without a stored BooleanState the previous value counts as false, so setting false then
        // fires no onPose.
        var currentValue: Boolean = false
        map[path]?.let {
            if (it is InputDevice.BooleanState) {
                currentValue = it.value
            }
        }
        InputDevice.BooleanState(value, 0).also {
            map[path] = it
            if (currentValue != value) getListener()?.onPose(inputDev, it)
        }
    }

    /**
     * Fills the caller's state object instead of returning a new one, and returns true once the
     * path passes checkPath.
     */
    override fun getClickState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        val inputPath = checkPath(InputDevice.Action.Click, inputDev)
        inputPath.also {
            // The cast holds because the constructor and setClickState only store BooleanState
            // under click paths.
            val data = map[inputPath] as InputDevice.BooleanState
            state.value = data.value
            state.timestamp = data.timestamp
            return true
        } ?: return false
    }

    override fun getTouchState(
        inputDev: InputDevice.Type,
        state: InputDevice.BooleanState
    ): Boolean {
        val inputPath = checkPath(InputDevice.Action.Touch, inputDev)
        inputPath.also {
            // Touch paths are likewise only ever given a BooleanState.
            val data = map[inputPath] as InputDevice.BooleanState
            state.value = data.value
            state.timestamp = data.timestamp
            return true
        } ?: return false
    }

    override fun getValueState(inputDev: InputDevice.Type, state: InputDevice.FloatState): Boolean {
        val inputPath = checkPath(InputDevice.Action.Value, inputDev)
        inputPath.also {
            // Value paths only ever hold a FloatState, from the constructor or setValueState.
            val data = map[inputPath] as InputDevice.FloatState
            state.value = data.value
            state.timestamp = data.timestamp
            return true
        } ?: return false
    }

    override fun getAxisState(
        inputDev: InputDevice.Type,
        state: InputDevice.Vector2fState
    ): Boolean {
        val inputPath = checkPath(InputDevice.Action.Axis, inputDev)
        inputPath.also {
            // Axis paths only ever hold a Vector2fState.
            val data = map[inputPath] as InputDevice.Vector2fState
            state.value = data.value
            state.timestamp = data.timestamp
            return true
        } ?: return false
    }

    override fun getPoseState(inputDev: InputDevice.Type, state: InputDevice.BooleanState): Boolean {
        val inputPath = checkPath(InputDevice.Action.Pose, inputDev)
        inputPath.also {
            // The copied timestamp is always 0, since setPoseState and the constructor both store
            // 0.
            val data = map[inputPath] as InputDevice.BooleanState
            state.value = data.value
            state.timestamp = data.timestamp
            return true
        } ?: return false
    }

    /**
     * Hands back the binder passed to the constructor.
     */
    override fun asBinder(): IBinder {
        return mBinder
    }


}
