/*
 * Numbers VR event types and resolves a numeric code back to its constant. A static block builds
 * one map keyed by each constant's own code and a second map that translates another numbering
 * (2000-series device codes, 3000-series input codes) to those codes. Constants cross process
 * boundaries as Parcelables, written and read by ordinal.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public enum VREventType implements Parcelable {
    None(0),
    DeviceConnected(100),
    DeviceDisconnected(101),
    DeviceStatusUpdate(102),
    IpdUpdate(105),
    DeviceSuspend(106),
    DeviceResume(107),
    ButtonPressed(200),
    ButtonUnpressed(201),
    TouchTapped(202),
    TouchUntapped(203),
    BatteryStatus_Update(30004),
    ChargeStatus_Update(30005),
    DeviceErrorStatus_Update(30006),
    BatteryTemperatureStatus_Update(30007),
    TouchpadSwipe_LeftToRight(30014),
    TouchpadSwipe_RightToLeft(30015),
    TouchpadSwipe_DownToUp(30016),
    TouchpadSwipe_UpToDown(30017);

    private final int type;
    private static Map<Integer, VREventType> map;
    private static Map<Integer, VREventType> mNewEventType;

    static {
        // Each code is distinct, so every constant gets exactly one entry.
        map = new HashMap();
        VREventType[] types = values();
        int count = types.length;

        VREventType controlEventType;
        for(int i = 0; i < count; ++i) {
            controlEventType = types[i];
            map.put(controlEventType.type, controlEventType);
        }

        mNewEventType = new HashMap();
        // The keys are not enum codes. For example, 2003 maps to DeviceSuspend, whose own code is
        // 106.
        mNewEventType.put(Integer.valueOf(2000), DeviceConnected);
        mNewEventType.put(Integer.valueOf(2001), DeviceDisconnected);
        mNewEventType.put(Integer.valueOf(2002), DeviceStatusUpdate);
        mNewEventType.put(Integer.valueOf(2005), IpdUpdate);
        mNewEventType.put(Integer.valueOf(2003), DeviceSuspend);
        mNewEventType.put(Integer.valueOf(2004), DeviceResume);
        mNewEventType.put(Integer.valueOf(3000), ButtonPressed);
        mNewEventType.put(Integer.valueOf(3001), ButtonUnpressed);
        mNewEventType.put(Integer.valueOf(3002), TouchTapped);
        mNewEventType.put(Integer.valueOf(3003), TouchUntapped);
        mNewEventType.put(Integer.valueOf(2007), BatteryStatus_Update);
        mNewEventType.put(Integer.valueOf(2008), ChargeStatus_Update);
        mNewEventType.put(Integer.valueOf(2009), DeviceErrorStatus_Update);
        mNewEventType.put(Integer.valueOf(2010), BatteryTemperatureStatus_Update);
        mNewEventType.put(Integer.valueOf(3004), TouchpadSwipe_LeftToRight);
        mNewEventType.put(Integer.valueOf(3005), TouchpadSwipe_RightToLeft);
        mNewEventType.put(Integer.valueOf(3006), TouchpadSwipe_DownToUp);
        mNewEventType.put(Integer.valueOf(3007), TouchpadSwipe_UpToDown);
    }

    private VREventType(int type) {
        this.type = type;
    }

    public int getValue() {
        return this.type;
    }

    /**
     * Returns null for a code with no constant.
     */
    public static VREventType intToEnum(int id) {
        return map.get(id);
    }

    public static boolean contains(int id) {
        return map.containsKey(Integer.valueOf(id));
    }

    /**
     * Translates an alternate code, passing any other value through unchanged. For example, 3002
     * gives 202 (TouchTapped), while 42 and 100 come back as 42 and 100.
     */
    public static int getNewEventType(int type) {
        return mNewEventType.containsKey(Integer.valueOf(type))?mNewEventType.get(type).type:type;
    }

    public void writeToParcel(Parcel out, int flags) {
        // The ordinal is written, not the code, so both sides must declare the constants in the
        // same order.
        out.writeInt(this.ordinal());
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<VREventType> CREATOR = new Creator() {
        public VREventType createFromParcel(Parcel source) {
            // Indexes values() directly; an ordinal outside the constant range throws
            // ArrayIndexOutOfBoundsException.
            return VREventType.values()[source.readInt()];
        }

        public VREventType[] newArray(int size) {
            return new VREventType[size];
        }
    };
}
