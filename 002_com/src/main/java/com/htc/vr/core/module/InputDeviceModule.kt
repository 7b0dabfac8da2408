/*
 * Bridges input device state across a shared StateLink in two directions. Proxy publishes its
 * Information under "InputDevice._information" and stores each listener event at the path
 * InputDevice.getPath builds from the input and action. Stub rebuilds that Information and, for
 * each capability path, runs a collector that decodes incoming Bundles into its own data object. A
 * Proxy must have written the Information key to the same StateLink before a Stub is built,
 * because Stub reads it with !!. Closing the Stub cancels every collector.
 */
package com.htc.vr.core.module

import android.os.Bundle
import android.util.Log
import com.htc.vr.InputDevice
import com.htc.vr.Vector2
import com.htc.vr.core.Logger
import com.htc.vr.core.StateLink
import com.htc.vr.core.device.fromBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InputDeviceModule {
  class Proxy(val stateLink: StateLink,
              val information: InputDevice.Information = InputDevice.Information()
  ) : InputDevice.Listener {

    private val TAG = "[InputDeviceModule.${javaClass.simpleName}]"

    val data = InputDevice.create(information, stateLink, this);

    /**
     * Holds one path per input and action pair in the capability map; repeated pairs collapse
     * because it is a set.
     */
    val support = mutableSetOf<String>()
    init {
      stateLink["InputDevice._information"] = information
      information.capability.forEach {
        val actionType = it.key
        it.value.forEach { inputDev ->
          support.add(InputDevice.getPath(inputDev, actionType));
        }
      }


      // Called only after support is filled, so every supported path is reset to an empty Bundle
      // before any event arrives.
      cleanup();
    }

    override fun onClick(input: InputDevice.Type, state: InputDevice.BooleanState) {
      val path = InputDevice.getPath(input, InputDevice.Action.Click);
      stateLink[path] = state;
    }

    override fun onTouch(input: InputDevice.Type, state: InputDevice.BooleanState) {
      val path = InputDevice.getPath(input, InputDevice.Action.Touch)
      stateLink[path] = state
    }

    override fun onValue(input: InputDevice.Type, state: InputDevice.FloatState) {
      val path = InputDevice.getPath(input, InputDevice.Action.Value)
      stateLink[path] = state;
    }

    override fun onAxis(input: InputDevice.Type, state: InputDevice.Vector2fState) {
      val path = InputDevice.getPath(input, InputDevice.Action.Axis)
      stateLink[path] = state
    }

    override fun onPose(input: InputDevice.Type, state: InputDevice.BooleanState) {
      val path = InputDevice.getPath(input, InputDevice.Action.Pose)
      stateLink[path] = state;
    }

    /**
     * Overwrites values rather than removing them, so Stub collectors on these paths receive an
     * empty Bundle.
     */
    fun cleanup() {
      support.forEach {
        stateLink[it] = Bundle()
      }
    }

  }

  interface Dispatcher {
    fun dispatch(actionType: InputDevice.Action, inputDev: InputDevice.Type, bundle: Bundle): Boolean
  }

  class Stub(private val mStateLink: StateLink,
             private val dispatcher: Dispatcher? = null) : AutoCloseable {

    private val TAG = "[InputDeviceModule.${javaClass.simpleName}]";

    private val mScope = CoroutineScope(Dispatchers.Main);

    // Rebuild the Information object from the shared bundle, matching keys to field names
    private val information: InputDevice.Information = run {
      // Fails with a NullPointerException if no Proxy has stored Information under this key.
      val bundle = mStateLink["InputDevice._information"]!! as Bundle
      // Needs a no-argument constructor. Bundle keys with no matching declared field are skipped.
      // A value of the wrong type makes Field.set throw, and that exception is not caught.
      val info = InputDevice.Information::class.java.newInstance()
      bundle.keySet().forEach { key ->
        val value = bundle.get(key)
        try {
          val field = InputDevice.Information::class.java.getDeclaredField(key)
          field.isAccessible = true
          field.set(info, value)
        } catch (e: NoSuchFieldException) {
        }
      }
      info
    }

    val data = InputDevice.create(information, mStateLink)
    init {
      Log.d(TAG, "$information")
      information.capability.forEach {
        val actionType = it.key
        it.value.forEach { inputDev ->

          val path = InputDevice.getPath(inputDev, actionType)
          // Launches one coroutine per capability pair on the main dispatcher. All of them share
          // mScope, so close stops them together.
          mScope.launch {
            mStateLink.stateFlow(path).collect {
              // Assumes every value published on the path is a Bundle, including the empty ones
              // cleanup writes.
              onInputDeviceStateChange(actionType, inputDev, it as Bundle)
            }
          }

        }
      }

      Log.d(TAG, "Constructor Ready")
    }

    override fun close() {
      mScope.cancel()
    }

    fun onInputDeviceStateChange(actionType: InputDevice.Action, inputDev: InputDevice.Type, bundle: Bundle) {
      // A true result skips the built-in decoding. A null dispatcher counts as unhandled.
      val handled = dispatcher?.dispatch(actionType, inputDev, bundle) ?: false
      Log.d(TAG, "onInputDeviceStateChange handle=$handled")
      if (handled) {
        return;
      }
      when(actionType) {
        InputDevice.Action.Click -> {
          val state = InputDevice.BooleanState.fromBundle(bundle);
          data.setClickState(inputDev, state.value, state.timestamp);
        }
        InputDevice.Action.Touch -> {
          val state = InputDevice.BooleanState.fromBundle(bundle)
          data.setTouchState(inputDev, state.value, state.timestamp);
        }
        InputDevice.Action.Value -> {
          val state = InputDevice.FloatState.fromBundle(bundle);
          data.setValueState(inputDev, state.value, state.timestamp)
        }
        InputDevice.Action.Axis -> {
          val state = InputDevice.Vector2fState();
          // Axis is decoded by hand from a nested "value" Bundle with "x" and "y". For the empty
          // Bundle from cleanup, timestamp reads 0 and value keeps its default.
          state.timestamp = bundle.getLong("timestamp");
          val valueBundle = bundle.getBundle("value");
          if (valueBundle != null) {
            state.value = Vector2(valueBundle.getFloat("x"), valueBundle.getFloat("y"));
          }
          data.setAxisState(inputDev, state.value, state.timestamp);
        }
        InputDevice.Action.Pose -> {
          val state = InputDevice.BooleanState.fromBundle(bundle)
          // Pose passes only the value, so the timestamp is dropped.
          data.setPoseState(inputDev, state.value);
        }
        else -> {
          // Any other action type is logged and ignored.
          Logger.w("$TAG not support $actionType");
        }
      }

    }

  }

}
