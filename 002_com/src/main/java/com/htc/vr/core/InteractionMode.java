/*
 * Maps each interaction mode to its runtime number and back, and carries it across processes as a
 * Parcelable. intToEnum goes by the mode number, but the parcel form goes by ordinal.
 */
package com.htc.vr.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The interaction mode a client reports to the runtime (IVRClient_api1.getInteractionMode), by its
 * number: 1 system default, 2 gaze, 3 controller, as the overlay library counts them.
 */
public enum InteractionMode implements Parcelable {
    InteractionMode_SystemDefault(1),
    InteractionMode_Gaze(2),
    InteractionMode_Controller(3);

    /**
     * The static block below fills this map after the enum constants exist. It is keyed by the
     * mode number, so intToEnum(2) gives Gaze.
     */
    private static Map<Integer, InteractionMode> map = new HashMap<Integer, InteractionMode>();

    static {
        for (InteractionMode mode : InteractionMode.values()) {
            map.put(mode.type, mode);
        }
    }

    private final int type;

    InteractionMode(int type) {
        this.type = type;
    }

    /**
     * Returns null for an unknown value.
     */
    public static InteractionMode intToEnum(int type) {
        return map.get(type);
    }

    public static final Parcelable.Creator<InteractionMode> CREATOR =
            new Parcelable.Creator<InteractionMode>() {
                @Override
                public InteractionMode createFromParcel(Parcel in) {
                    // This reads an ordinal, not the mode number: Gaze is written as 1 though its
                    // number is 2. An int outside 0..2 makes the array index throw.
                    return InteractionMode.values()[in.readInt()];
                }

                @Override
                public InteractionMode[] newArray(int size) {
                    return new InteractionMode[size];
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
