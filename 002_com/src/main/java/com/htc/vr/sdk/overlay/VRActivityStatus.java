/*
 * Activity lifecycle states with fixed integer values, looked up by value and sent across Parcels.
 */
package com.htc.vr.sdk.overlay;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity Status in VR
 *
 */

public enum VRActivityStatus implements Parcelable {

    /**
     * onResume()
     */
    ON_RESUME(0),
    /**
     * onPause()
     */
    ON_PAUSE(1),
    /**
     * onDestroy()
     */
    ON_DESTROYED(2),
    ON_UNKNOWN(3);

    private final int statue;

    private VRActivityStatus(int e) {
        statue = e;
    }

    /**
     * createFromParcel indexes values() by the int that writeToParcel wrote, which is the ordinal.
     * The round trip therefore follows declaration order rather than the assigned value; here both
     * agree, 0 to 3.
     */
    public static final Creator<VRActivityStatus> CREATOR = new Creator<VRActivityStatus>() {
        @Override
        public VRActivityStatus createFromParcel(Parcel source) {
            return VRActivityStatus.values()[source.readInt()];
        }

        @Override
        public VRActivityStatus[] newArray(int size) {
            return new VRActivityStatus[size];
        }
    };

    private static Map<Integer, VRActivityStatus> map = new HashMap<>();

    static {
        for (VRActivityStatus vraStatus : VRActivityStatus.values()) {
            map.put(vraStatus.statue, vraStatus);
        }
    }

    public int getValue() {
        return statue;
    }

    /**
     * Maps a value back through the table filled in the static block; values outside 0 to 3 return
     * null.
     */
    public static VRActivityStatus intToEnumType(int err) {
        return map.get(err);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

}
