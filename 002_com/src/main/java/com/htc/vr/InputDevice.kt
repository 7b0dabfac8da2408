/*
 * Describes a Binder-style input device whose controls are keyed by a Type and a kind of reading,
 * an Action. Setters push state in, getters read it into caller-owned holders, and an optional
 * Listener receives callbacks. getPath turns a Type and Action pair into a path string.
 */
package com.htc.vr

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import java.util.Locale

interface InputDevice : android.os.IInterface {
    /**
     * Each Action carries a fixed integer code, so an action can be matched by number as well as
     * by name.
     */
    enum class Action(val value: Int) {
        Click(0x01),
        Touch(0x02),
        Force(0x03),

        Value(0x04),
        X(0x05),
        Y(0x06),
        Twist(0x07),

        Pose(0x08),
        Axis(0x09);

        companion object {
            /**
             * Linear search over all actions; a code with no match, such as 0x0A, gives null.
             */
            fun findByValue(v: Int) = Action.values().find { it.value == v }

            fun findByName(name: String): Action? {
                return Action.values().find {
                    it.toString().equals(name, ignoreCase = true)
                }
            }
        }
    }

    enum class Type {
        Trackpad, Thumbstick, Joystick, Trigger, Throttle, Trackball, Pedal,
        System,
        Dpad_Up, Dpad_Down, Dpad_Left, Dpad_Right,
        A, B, X, Y, Start, Home, End, Select,
        Volume_Up, Volume_Down, Mute_Mic, Menu,
        Thumbrest, Shoulder, Squeeze, Aim, Grip, Bumper,
        Enter, Back,
        Gaze_Ext, Entity_HTC;

        companion object {
            /**
             * Case-insensitive match on the constant name, so "dpad_up" finds Dpad_Up; no match
             * gives null.
             */
            fun findByName(name: String): Type? {
                return Type.values().find {
                    it.toString().equals(name, ignoreCase = true)
                }
            }
        }
    }

    /**
     * capability defaults to a new empty mutable map for each instance, though the declared type
     * is a read-only Map.
     */
    data class Information(
            var capability: Map<Action, Set<Type>> = mutableMapOf()
    )

    /**
     * Timestamp defaults to System.nanoTime() at construction, a monotonic reading that is not
     * tied to wall-clock time.
     */
    data class BooleanState(
            var value: Boolean = false,
            var timestamp: Long = System.nanoTime()
    ) {
        companion object
    }

    data class FloatState(
            var value: Float = 0F,
            var timestamp: Long = System.nanoTime()
    ) {
        companion object
    }

    data class Vector2fState(
            var value: Vector2 = Vector2.identity,
            var timestamp: Long = System.nanoTime()
    ) {
        companion object
    }

    interface Listener {
        fun onClick(input: Type, state: BooleanState)
        fun onTouch(input: Type, state: BooleanState)
        fun onValue(input: Type, state: FloatState)
        fun onPose(input: Type, state: BooleanState)
        fun onAxis(input: Type, state: Vector2fState)
    }

    fun setClickState(inputDev: InputDevice.Type, value: Boolean, timestamp: Long)
    fun setTouchState(inputDev: InputDevice.Type, value: Boolean, timestamp: Long)
    fun setValueState(inputDev: InputDevice.Type, value: Float, timestamp: Long)
    fun setPoseState(inputDev: InputDevice.Type, value: Boolean)
    fun setAxisState(inputDev: InputDevice.Type, value: Vector2, timestamp: Long)

    /**
     * Getters take a caller-owned state object rather than returning one; the meaning of the
     * Boolean result rests with the implementing class.
     */
    fun getClickState(inputDev: InputDevice.Type, state: BooleanState): Boolean
    fun getTouchState(inputDev: InputDevice.Type, state: BooleanState): Boolean
    fun getValueState(inputDev: InputDevice.Type, state: FloatState): Boolean
    fun getPoseState(inputDev: InputDevice.Type, state: BooleanState): Boolean
    fun getAxisState(inputDev: InputDevice.Type, state: Vector2fState): Boolean

    fun getListener(): Listener?
    fun setListener(listener: Listener?)

    fun getInformation(): Information

    companion object {
        /**
         * A fresh Binder is made on each call unless one is passed.
         */
        fun create(information: Information, binder: IBinder = Binder(), listener: Listener? = null): InputDevice = InputDeviceImpl(
                information, binder, listener)

        fun getPath(input: Type, action: Action): String {
            val inputName = input.toString().toLowerCase(Locale.ROOT)
            // Example: Dpad_Up with Click gives "/input/dpad_up/click".
            val actionName = action.toString().toLowerCase()
            return "/input/$inputName/$actionName"
        }
    }
}
