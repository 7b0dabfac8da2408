package com.htc.vr.client.tracker;

import com.htc.vr.InputDevice;

import java.util.Locale;

/**
 * One input path of a tracker, "[user path]/input/(identifier)/(component)", read as the input
 * type named by the identifier and the action named by the component. A part that names no type
 * or action leaves that one null.
 */
public class XRTrackerInput {
    private static final String INPUT_PREFIX = "/input/";

    public static class InputAction {
        private final InputDevice.Type mInputDeviceType;
        private final InputDevice.Action mInputDeviceAction;

        InputAction(InputDevice.Type inputDeviceType, InputDevice.Action inputDeviceAction) {
            mInputDeviceType = inputDeviceType;
            mInputDeviceAction = inputDeviceAction;
        }

        public InputDevice.Type getInputDeviceType() {
            return mInputDeviceType;
        }

        public InputDevice.Action getInputDeviceAction() {
            return mInputDeviceAction;
        }
    }

    private final boolean mValid;
    private final InputAction mInputAction;

    public XRTrackerInput(String path) {
        int start = path.lastIndexOf(INPUT_PREFIX);
        String input = start < 0 ? "" : path.substring(start + INPUT_PREFIX.length());
        int split = input.indexOf('/');
        mValid = split > 0 && split < input.length() - 1;
        mInputAction = mValid
                ? new InputAction(InputDevice.Type.Companion.findByName(input.substring(0, split)),
                        InputDevice.Action.Companion.findByName(input.substring(split + 1)))
                : new InputAction(null, null);
    }

    public boolean isValid() {
        return mValid;
    }

    public InputAction getInputAction() {
        return mInputAction;
    }

    /**
     * The input path of a type without its component, such as "/input/trigger"; "unkown" for no
     * type.
     */
    public static String mapingDevType(InputDevice.Type type) {
        return type == null ? "unkown" : INPUT_PREFIX + type.name().toLowerCase(Locale.ROOT);
    }
}
