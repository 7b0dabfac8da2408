package com.htc.vr.core;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.htc.vr.core.plugin.IInputMapper;

import java.util.HashMap;

/**
 * Runs the input mapping plugin (IInputMapper) in place of NopInputMapper: native requests and
 * device events go to the plugin, and each mapping it reports is sent to native per device type.
 */
public class InputMapper
        implements InputMapperInterface, ExtensionFunc.Callback, OnReceiveCoreEvent.Listener,
        IInputMapper.Listener {

    static final String TAG = "InputDevMapping";
    final Context mOwner;
    final IInputMapper mMapper;

    ExtensionFunc mExtensionFunc;
    VRCoreApi mNativeApi;
    OnReceiveCoreEvent mReceive;

    static {
        System.loadLibrary("wvr_runtime");
    }

    // Sends the mapping of a device type to native as [key, value] rows.
    public static native void nativeSet(int devType, InputAttribute[][] map);

    // Drops the mapping of a device type on the native side.
    public static native void nativeClear(int devType);

    public InputMapper(final Context context, IInputMapper mapper, IBinder pluginModule) {
        mOwner = context;
        mMapper = mapper;
        mMapper.init(context, this, pluginModule);
        mExtensionFunc = new ExtensionFunc(mOwner, this);
    }

    public synchronized int init(int type) {
        Log.d(TAG, "call by native WVR_Init");
        mNativeApi = new VRCoreApi();
        mReceive = new OnReceiveCoreEvent();
        mReceive.registerEventListener(this);
        for (DeviceInformation info : mNativeApi.getDevices()) {
            mMapper.add(info);
        }
        return 0;
    }

    public synchronized void quit() {
        Log.d(TAG, "call by native WVR_Quit");
        mReceive = null;
        mNativeApi = null;
    }

    public boolean setInputRequest(int type, InputAttribute[] request) {
        Log.d(TAG, "call by native WVR_SetInputRequest");
        return mMapper.setInputRequest(type, request);
    }

    public void onDeviceAttach(DeviceInformation device) {
        mMapper.add(device);
    }

    public void onDeviceDeattach(DeviceInformation device) {
        mMapper.remove(device);
    }

    public void onDeviceUpdate(DeviceInformation device) {
        mMapper.remove(device);
        mMapper.add(device);
    }

    public void onEvent(int type) {
        final VRCoreApi api;
        synchronized (this) {
            api = mNativeApi;
        }
        if (null == api) {
            return;
        }
        // device type changed
        if (type == 108) {
            mMapper.onDeviceTypeChanged(api.getDevices());
        }
    }

    public void onChange(int type, HashMap<InputAttribute, InputAttribute> table) {
        InputAttribute[][] array = new InputAttribute[table == null ? 0 : table.size()][2];
        int row = 0;
        if (table != null) {
            for (InputAttribute s : table.keySet()) {
                array[row][0] = s;
                array[row][1] = table.get(s);
                ++row;
            }
        }
        nativeSet(type, array);
    }

    public void onRemoved(int type) {
        nativeClear(type);
    }
}
