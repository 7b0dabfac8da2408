/*
 * Trigger modes with int values 1 to 3. intToEnum and contains look values up in a static map
 * filled from values(), and intToEnum returns null for any other int, such as 0.
 */
package com.htc.vr.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum GazeTriggerType implements Parcelable {
    GazeTriggerType_Timeout(1),
    GazeTriggerType_Button(2),
    GazeTriggerType_TimeoutButton(3);

    private static Map<Integer, GazeTriggerType> map = new HashMap<Integer, GazeTriggerType>();

    static {
        for (GazeTriggerType triggerType : GazeTriggerType.values()) {
            map.put(triggerType.type, triggerType);
        }
    }

    private final int type;

    GazeTriggerType(int type) {
        this.type = type;
    }

    /**
     * Returns the value from 1 to 3 used by intToEnum, not the ordinal written to parcels.
     */
    public int getValue() {
        return this.type;
    }

    public static GazeTriggerType intToEnum(int type) {
        return map.get(type);
    }

    public static boolean contains(int type) {
        return map.containsKey(type);
    }

    public static final Parcelable.Creator<GazeTriggerType> CREATOR =
            new Parcelable.Creator<GazeTriggerType>() {
                @Override
                public GazeTriggerType createFromParcel(Parcel in) {
                    // The parcel carries the ordinal, not the value: TimeoutButton is written as 2
                    // and read back as values()[2], and an int outside 0 to 2 throws
                    // ArrayIndexOutOfBoundsException.
                    return GazeTriggerType.values()[in.readInt()];
                }

                @Override
                public GazeTriggerType[] newArray(int size) {
                    return new GazeTriggerType[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ordinal());
    }
}
