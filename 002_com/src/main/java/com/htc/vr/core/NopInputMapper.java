/*
 * Keeps, per device type, the device's capabilities and the input attributes that native code
 * requested, and turns each pair into an attribute mapping that it pushes to the native side.
 * Attach, detach and update callbacks, init and setInputRequest all feed the capability and
 * request maps. Whenever both maps hold an entry for a type, loadLocked asks DefaultMapping for a
 * mapping, stores it in mDevices and sends it through onChange. Core events arrive through onEvent
 * once init has registered the listener, and onDeviceTypeChanged moves stored requests when
 * controllers swap hand types. Methods that touch the maps synchronize on this instance.
 */
package com.htc.vr.core;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.sdk.VRAndroidContext;

import java.util.HashMap;

public class NopInputMapper
        implements InputMapperInterface, ExtensionFunc.Callback, OnReceiveCoreEvent.Listener {

    static final String TAG = "InputDevMapping";
    final Context mOwner;
    /**
     * Mapping rule that loadLocked asks for each type's status map.
     */
    private DefaultMapping mApi;

    // raw data
    HashMap<Integer, DeviceInformation> mDevicesCap = new HashMap<Integer, DeviceInformation>();

    // current output for each devices
    HashMap<Integer, HashMap<InputAttribute, InputAttribute>> mDevices = new HashMap<
        Integer, HashMap<InputAttribute, InputAttribute>>();

    // input setup for each devices
    HashMap<Integer, InputAttribute[]> mSetupMap = new HashMap<Integer, InputAttribute[]>();

    ExtensionFunc mExtensionFunc;
    /**
     * Set by init and cleared by quit; onEvent reads it under the lock and does nothing while it
     * is null.
     */
    VRCoreApi mNativeApi;
    OnReceiveCoreEvent mReceive;

    /**
     * Device type keys for the two hands, compared when onDeviceTypeChanged looks for hand swaps.
     */
    private static final int DEVICE_RIGHT = 2;
    private static final int DEVICE_LEFT = 3;

    static {
        // Loads the native runtime library when the class is initialized, so the InputMapper
        // native calls made later can link.
        System.loadLibrary("wvr_runtime");
    }

    /**
     * Only the mapping rule and ExtensionFunc, with this as its callback, are set up here; the
     * native API and the event receiver stay null until init.
     */
    public NopInputMapper(final Context context, VRAndroidContext vrAndroidCtx,
                          IBinder dpyBinder) {
        mApi = new DefaultMapping();

        mOwner = context;
        mExtensionFunc = new ExtensionFunc(mOwner, this);
    }

    public void onDeviceAttach(DeviceInformation device) {
        add(device);
    }

    /**
     * remove pushes an empty mapping and drops the caps, then InputMapper.nativeClear is called
     * for the type; the request stored in mSetupMap survives.
     */
    public void onDeviceDeattach(DeviceInformation device) {
        remove(device);
        InputMapper.nativeClear(device.getType());
    }

    /**
     * Because remove keeps mSetupMap, add reapplies the stored request against the new
     * capabilities.
     */
    public void onDeviceUpdate(DeviceInformation device) {
        remove(device);
        add(device);
    }

    public void onEvent(int type) {
        final VRCoreApi api;
        // The reference is copied under the lock so a concurrent quit cannot null it between the
        // check and its use; getDevices then runs outside the lock.
        synchronized (this) {
            api = mNativeApi;
        }
        if (null == api) {
            return;
        }
        DeviceInformation[] devices = api.getDevices();
        // Only event 108 is acted on; any other type is ignored after the device list has been
        // fetched.
        switch (type) {
            // device type changed
            case 108:
                onDeviceTypeChanged(devices);
                break;
        }
    }

    public synchronized void onDeviceTypeChanged(DeviceInformation[] devices) {
        Log.d(TAG, "onDeviceTypeChanged devices count: " + devices.length + " version: 5.3.0-u26");
        // Indexes the new list by type; if two devices report the same type, the later one wins.
        HashMap<Integer, DeviceInformation> devs = new HashMap<Integer, DeviceInformation>();
        for (DeviceInformation device : devices) {
            devs.put(device.getType(), device);
            Log.d(TAG, "    " + device);
        }
        // Both hands are present before and after, and both ids changed, so the two controllers
        // are treated as having swapped types. Example: old right id 7 and left id 9, new right id
        // 9 and left id 7.
        if (devs.containsKey(DEVICE_RIGHT) && devs.containsKey(DEVICE_LEFT)
                && mDevicesCap.containsKey(DEVICE_RIGHT) && mDevicesCap.containsKey(DEVICE_LEFT)
                && devs.get(DEVICE_RIGHT).getId() != mDevicesCap.get(DEVICE_RIGHT).getId()
                && devs.get(DEVICE_LEFT).getId() != mDevicesCap.get(DEVICE_LEFT).getId()) {
            Log.d(TAG, "2 hand exchange");
            if (mSetupMap.containsKey(DEVICE_RIGHT) && mSetupMap.containsKey(DEVICE_LEFT)) {
                // Swaps the two requests so each one follows its physical controller, records the
                // new caps and rebuilds both mappings.
                InputAttribute[] right = mSetupMap.get(DEVICE_RIGHT);
                mSetupMap.put(DEVICE_RIGHT, mSetupMap.get(DEVICE_LEFT));
                mSetupMap.put(DEVICE_LEFT, right);
                mDevicesCap.put(DEVICE_RIGHT, devs.get(DEVICE_RIGHT));
                mDevicesCap.put(DEVICE_LEFT, devs.get(DEVICE_LEFT));
                loadLocked(DEVICE_RIGHT);
                loadLocked(DEVICE_LEFT);
            } else if (mSetupMap.containsKey(DEVICE_RIGHT)) {
                Log.d(TAG, "2 hand exchange but only right to left hand");
                mSetupMap.put(DEVICE_LEFT, mSetupMap.get(DEVICE_RIGHT));
                mDevicesCap.put(DEVICE_LEFT, mDevicesCap.get(DEVICE_RIGHT));
                mSetupMap.remove(DEVICE_RIGHT);
                mSetupMap.remove(DEVICE_RIGHT);
                mDevicesCap.remove(DEVICE_RIGHT);
                mDevices.remove(DEVICE_RIGHT);
                loadLocked(DEVICE_LEFT);
            } else if (mSetupMap.containsKey(DEVICE_LEFT)) {
                Log.d(TAG, "2 hand exchange but only left to right hand");
                mSetupMap.put(DEVICE_RIGHT, mSetupMap.get(DEVICE_LEFT));
                mDevicesCap.put(DEVICE_RIGHT, mDevicesCap.get(DEVICE_LEFT));
                mSetupMap.remove(DEVICE_LEFT);
                mDevicesCap.remove(DEVICE_LEFT);
                mDevices.remove(DEVICE_LEFT);
                loadLocked(DEVICE_RIGHT);
            } else {
                Log.d(TAG, "not call WVR_SetInputRequest skip left to right hand");
                return;
            }
        } else if (devs.containsKey(DEVICE_RIGHT)  // device exchange
                && mDevicesCap.containsKey(DEVICE_LEFT) && !devs.containsKey(DEVICE_LEFT)
                && !mDevicesCap.containsKey(DEVICE_RIGHT)
                && devs.get(DEVICE_RIGHT).getId() == mDevicesCap.get(DEVICE_LEFT).getId()) {
            // Without a stored left request there is nothing to move, and the caps stay under the
            // left key.
            if (!mSetupMap.containsKey(DEVICE_LEFT)) {
                Log.d(TAG, "not call WVR_SetInputRequest skip 2 hand exchange");
                return;
            }
            Log.d(TAG, "left to right hand");
            mSetupMap.put(DEVICE_RIGHT, mSetupMap.get(DEVICE_LEFT));
            mDevicesCap.put(DEVICE_RIGHT, mDevicesCap.get(DEVICE_LEFT));
            mSetupMap.remove(DEVICE_LEFT);
            mDevicesCap.remove(DEVICE_LEFT);
            mDevices.remove(DEVICE_LEFT);
            loadLocked(DEVICE_RIGHT);
        } else if (devs.containsKey(DEVICE_LEFT) // device exchange
                && mDevicesCap.containsKey(DEVICE_RIGHT) && !devs.containsKey(DEVICE_RIGHT)
                && !mDevicesCap.containsKey(DEVICE_LEFT)
                && devs.get(DEVICE_LEFT).getId() == mDevicesCap.get(DEVICE_RIGHT).getId()) {
            if (!mSetupMap.containsKey(DEVICE_RIGHT)) {
                Log.d(TAG, "not call WVR_SetInputRequest skip right to left hand");
                return;
            }
            Log.d(TAG, "right to left hand");
            mSetupMap.put(DEVICE_LEFT, mSetupMap.get(DEVICE_RIGHT));
            mDevicesCap.put(DEVICE_LEFT, mDevicesCap.get(DEVICE_RIGHT));
            mSetupMap.remove(DEVICE_RIGHT);
            mSetupMap.remove(DEVICE_RIGHT);
            mDevicesCap.remove(DEVICE_RIGHT);
            mDevices.remove(DEVICE_RIGHT);
            loadLocked(DEVICE_LEFT);
        } else {
            Log.e(TAG, "Unknow error");
            Log.e(TAG, "NEW DeviceInformation: ");
            for (DeviceInformation d : devs.values()) {
                Log.e(TAG, "    " + d);
            }
            Log.e(TAG, "ORIGIN DeviceInformation: ");
            for (DeviceInformation d : mDevicesCap.values()) {
                Log.e(TAG, "    " + d);
            }
        }
    }

    /**
     * Creates the core API and the event receiver, registers for events, then seeds the caps from
     * the devices already present, which applies any request stored earlier. Always returns 0.
     */
    public synchronized int init(int type) {
        Log.d(TAG, "call by native WVR_Init");
        mNativeApi = new VRCoreApi();
        mReceive = new OnReceiveCoreEvent();
        mReceive.registerEventListener(this);
        // add current status
        for (DeviceInformation info : mNativeApi.getDevices()) {
            add(info);
        }
        return 0;
    }

    /**
     * Drops the API and the receiver; the stored caps, requests and mappings are kept.
     */
    public synchronized void quit() {
        Log.d(TAG, "call by native WVR_Quit");
        mReceive = null;
        mNativeApi = null;
    }

    /**
     * A null array returns false and stores nothing. Otherwise a shallow clone is stored even if
     * the device is absent, and it is applied at once only when caps for that type exist; if they
     * don't, a later add applies it.
     */
    public boolean setInputRequest(final int devType, final InputAttribute[] array) {
        Log.d(TAG, "call by native WVR_SetInputRequest");

        if (null == array) {
            return false;
        }

        Log.d(TAG, "device type: " + devType + " array size: " + array.length);

        synchronized (this) {
            mSetupMap.put(devType, array.clone());

            if (mDevicesCap.containsKey(devType)) {
                loadLocked(devType);
            }

            return true;
        }
    }

    // fill current status
    public void onChange(int deviceType, HashMap<InputAttribute, InputAttribute> setup) {

        // Flattens the mapping into rows of [key, value] for nativeSet, in HashMap iteration
        // order, which is unspecified. An empty map gives a zero-row array, which remove sends
        // before it drops a device.
        Log.d(TAG, "type: " + deviceType + ", " + setup.size());

        InputAttribute[][] array = new InputAttribute[setup.size()][2];
        int row = 0;
        for (InputAttribute s : setup.keySet()) {
            array[row][0] = s;
            array[row][1] = setup.get(s);
            ++row;
        }

        InputMapper.nativeSet(deviceType, array);
    }

    // update input table
    public synchronized void add(DeviceInformation device) {
        // Support the touchpadvalid bit
        if (Utils.getValueBoolean(device.getAnalog(), 16)) {
            // Marks input 16 with axis type 1 in the map that getAxisType returns, before the copy
            // below.
            device.getAxisType().put(16, 1);
        }

        // Support the triggervalid bit
        if (Utils.getValueBoolean(device.getAnalog(), 17)) {
            // Input 17 gets axis type 2 in the same way.
            device.getAxisType().put(17, 2);
        }

        Log.d(TAG, "id = " + device.getId() + ", type = " + device.getType());

        // The caps must be stored before loadLocked, which reads them by type; a device of an
        // already known type replaces the earlier entry.
        mDevicesCap.put(device.getType(), new DeviceInformation(device));

        if (mSetupMap.containsKey(device.getType())) {
            loadLocked(device.getType());
        }
    }

    /**
     * The caller must hold the lock and have both caps and a request stored for devType. Each id
     * in the rule's status map becomes a key built from the id, its capability and its axis type
     * (0 when none is recorded). Example: status {5 -> A} with no axis entry for 5 yields key (5,
     * capability of 5, 0) mapped to A.
     */
    private void loadLocked(int devType) {
        Log.d(TAG, "NopMapperPlugin rule: " + mApi.getClass().getName() + " version: 5.3.0-u26");
        HashMap<Integer, InputAttribute> status = mApi.setup(mDevicesCap.get(devType), mSetupMap.get(devType));
        HashMap<InputAttribute, InputAttribute> setup = new HashMap<
                InputAttribute, InputAttribute>();
        DeviceInformation dev = mDevicesCap.get(devType);
        for (Integer k : status.keySet()) {
            setup.put(new InputAttribute(k, dev.getCapability(k),
                    !dev.getAxisType().containsKey(k) ? 0 : dev.getAxisType().get(k)),
                    status.get(k));
        }
        // The mapping is stored before it is sent, so mDevices matches what was last pushed.
        mDevices.put(devType, setup);
        onChange(devType, setup);
    }

    public synchronized void remove(DeviceInformation device) {

        Log.d(TAG, "id = " + device.getId() + ", type = " + device.getType());

        HashMap<InputAttribute, InputAttribute> setup = new HashMap<
                InputAttribute, InputAttribute>();

        // The empty mapping is sent before the caps are dropped; mSetupMap is left alone, so a
        // later add of this type restores the request.
        onChange(device.getType(), setup);

        mDevicesCap.remove(device.getType());
        mDevices.remove(device.getType());
    }
}
