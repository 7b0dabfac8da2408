package com.htc.vr.core;

/**
 * Reads the native runtime's device state for the input mappers.
 */
public class VRCoreApi {

    static {
        System.loadLibrary("wvr_runtime");
    }

    /**
     * The devices attached now, each built by native through its DeviceInformation constructor.
     */
    public native DeviceInformation[] getDevices();
}
