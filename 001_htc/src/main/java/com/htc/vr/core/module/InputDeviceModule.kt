/*
 * Mirrors an input device's state across a shared StateLink. Proxy publishes the device
 * Information under "InputDevice._information". It writes each click, touch, value, axis or pose
 * change to a path built from input type and action. Stub reads that Information back, so a Proxy
 * must set it on the same link first. Stub then starts one coroutine per supported path and
 * applies incoming state bundles to its own InputDevice, unless a Dispatcher claims them first.
 */
package com.htc.vr.core.module

import android.os.Bundle
import android.util.Log
import com.htc.vr.InputDevice
import com.htc.vr.InputDevice.Companion.getPath
import com.htc.vr.InputDevice.Information
import com.htc.vr.Vector2
import com.htc.vr.core.BundleHelper
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.device.fromBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InputDeviceModule {
    /**
     * Hook for Stub: returning true marks the change as handled, and Stub's default handling is
     * skipped.
     */
    interface Dispatcher {
        fun dispatch(actionType: InputDevice.Action, inputDev: InputDevice.Type, bundle: Bundle ): Boolean
    }

    class Proxy(
        val stateLink: StateLink,
        val information: Information = Information()
    ) : InputDevice.Listener {
        private val TAG = "[InputDeviceModule.${javaClass.simpleName}]"
        /**
         * Registers this Proxy as the InputDevice.Listener for data.
         */
        val data = InputDevice.create( information, stateLink, this )
        val support = mutableSetOf<String>()

        init {
            stateLink.set( "InputDevice._information", information )

            // capability maps each action to a set of input types. For example, Click to {A, B}
            // adds getPath(A, Click) and getPath(B, Click), and the set drops repeats.
            information.capability.forEach { actionType, inputDevSet ->
                inputDevSet.forEach { inputDevType ->
                    // generate support path list here
                    val path = getPath( inputDevType, actionType )
                    support.add( path )
                }
            }

            // Starts every supported path from an empty Bundle, so no earlier state remains on the
            // link.
            cleanup()
        }

        override fun onClick(input: InputDevice.Type, state: InputDevice.BooleanState) {
            val path = getPath( input , InputDevice.Action.Click )
            stateLink.set( path, state )
        }

        override fun onTouch(input: InputDevice.Type, state: InputDevice.BooleanState) {
            val path = getPath( input, InputDevice.Action.Touch )
            stateLink.set( path, state )   
        }

        override fun onValue(input: InputDevice.Type, state: InputDevice.FloatState) {
            val path = getPath( input , InputDevice.Action.Value )
            stateLink.set( path, state )   
        }

        override fun onAxis(input: InputDevice.Type, state: InputDevice.Vector2fState) {
            val path = getPath( input , InputDevice.Action.Axis )
            stateLink.set( path, state )   
        }

        override fun onPose(input: InputDevice.Type, state: InputDevice.BooleanState) {
            val path = getPath( input , InputDevice.Action.Pose )
            stateLink.set( path, state )   
        }

        /**
         * Only paths from capability are cleared; other keys on the link, including the
         * information entry, are left as they are.
         */
        fun cleanup () {
            support.forEach {
                val empty = Bundle()
                stateLink.set( it, empty )
            }
        }
    }

    class Stub(
        internal val mStateLink: StateLink,
        private val dispatcher: Dispatcher? = null
    ) : AutoCloseable {
        private val TAG = "[InputDeviceModule.${javaClass.simpleName}]"
        private val mScope = CoroutineScope( Dispatchers.Main )
        private val information: Information
        val data : InputDevice

        init {
            // Throws if no Proxy has published the information on this link yet.
            val infoBundle = mStateLink.get( "InputDevice._information" )!! as Bundle
            information = BundleHelper.fromBundle( Information::class.java, infoBundle )
            Log.d(TAG, information.toString() )
            data = InputDevice.create( information, mStateLink )
            information.capability.forEach { actionType, inputSet ->
                inputSet.forEach {
                    val path = getPath( it, actionType )
                    // One coroutine per (action, input) pair, all on the Main dispatcher and all
                    // stopped by close.
                    mScope.launch {
                        launchStateBody( this@Stub, path, actionType, it )
                    }
                }
            }
            Log.d(TAG, "Constructor Ready" )
        }

        fun onInputDeviceStateChange(actionType: InputDevice.Action, inputDev: InputDevice.Type, bundle: Bundle ) {
            // With no dispatcher this is false, so the default handling below runs.
            val handled = dispatcher?.dispatch( actionType, inputDev, bundle ) 
                ?: false
            Log.d(TAG, "onInputDeviceStateChange handle=${handled}" )
            
            if( handled )
                return

            when( actionType ) {
                InputDevice.Action.Click -> {
                    val value = InputDevice.BooleanState.fromBundle( bundle )
                    this.data.setClickState( inputDev, value.value, value.timestamp )
                }
                InputDevice.Action.Touch -> {
                    val value = InputDevice.BooleanState.fromBundle( bundle )
                    this.data.setTouchState( inputDev, value.value, value.timestamp )
                }
                InputDevice.Action.Value -> {
                    val value = InputDevice.FloatState.fromBundle( bundle )
                    this.data.setValueState( inputDev, value.value, value.timestamp )
                }
                InputDevice.Action.Axis -> {
                    val value = InputDevice.Vector2fState()

                    // Axis state is decoded by hand: a missing timestamp reads as 0, and a missing
                    // nested "value" bundle leaves the default value of Vector2fState.
                    bundle.getLong("timestamp").let{ value.timestamp = it }
                    bundle.getBundle("value")?.also{
                        value.value = Vector2( it.getFloat("x") ,  it.getFloat("y") )
                    }
                    this.data.setAxisState( inputDev, value.value, value.timestamp )
                }
                InputDevice.Action.Pose -> {
                    val value = InputDevice.BooleanState.fromBundle( bundle )
                    // Pose sets only the boolean; the bundle's timestamp is not passed on.
                    this.data.setPoseState( inputDev, value.value )
                }
                else -> Logger.w ("$TAG not support $actionType" )
            }
        }

        override fun close() {
            // Cancels the per-path coroutines; data and the StateLink are left untouched.
            mScope.cancel()
            
        }
    }
}
