/*
 * Names controller input ids with numeric codes and maps each id to a single bit flag so that sets
 * of inputs fit in one int. Codes resolve back to constants through a map filled in the static
 * block. getInputIdFlag supplies the bit, containInputIdFlag tests a set against it, and
 * getInputIdsFromFlags expands a set into a list. Like the event type enum, constants are
 * parcelled by ordinal.
 */
package com.htc.vr.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public enum VRInputId implements Parcelable {
    System(0),
    Menu(1),
    Grip(2),
    VRInputId_Volume_Up(7),
    VRInputId_Volume_Down(8),
    Bumper(9),
    Touchpad(16),
    Trigger(17);

    private static final String TAG = "VRInputId";
    private final int id;
    /**
     * Declared with an initializer, so the map already exists when the later static block fills
     * it; static initializers run in textual order.
     */
    private static Map<Integer, VRInputId> map = new HashMap();
    public static final int MenuFlag = 1;
    public static final int GripFlag = 2;
    public static final int VRInputId_Volume_UpFlag = 4;
    public static final int VRInputId_Volume_DownFlag = 8;
    public static final int TouchpadFlag = 16;
    public static final int TriggerFlag = 32;
    public static final int BumperFlag = 64;
    /**
     * 127 is all seven single-bit flags combined (1+2+4+8+16+32+64).
     */
    public static final int MaxFlag = 127;
    /**
     * 48 is TouchpadFlag plus TriggerFlag (16+32).
     */
    public static final int DefaultFlag = 48;

    private VRInputId(int id) {
        this.id = id;
    }

    public int getValue() {
        return this.id;
    }

    public static VRInputId intToEnum(int id) {
        return map.get(id);
    }

    public static boolean contains(int id) {
        return map.containsKey(Integer.valueOf(id));
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.ordinal());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * System has no bit of its own and falls through to 48. containInputIdFlag(16, System) is
     * therefore true, because 16 & 48 = 16.
     */
    public static int getInputIdFlag(VRInputId inputId) {
        int flag = 0;
        switch(inputId) {
            case Menu:
                flag = 1;
                break;
            case Grip:
                flag = 2;
                break;
            case VRInputId_Volume_Up:
                flag = 4;
                break;
            case VRInputId_Volume_Down:
                flag = 8;
                break;
            case Touchpad:
                flag = 16;
                break;
            case Trigger:
                flag = 32;
                break;
            case Bumper:
                flag = 64;
                break;
            case System:
            default:
                flag = 48;
        }
        return flag;
    }

    public static boolean containInputIdFlag(int flagset, VRInputId inputId) {
        return (flagset & getInputIdFlag(inputId)) != 0;
    }

    /**
     * Checks the seven flagged ids in a fixed order and never adds System. For example, 49
     * (1+16+32) gives [Menu, Touchpad, Trigger]. Bits above 64 are ignored, and 0 gives an empty
     * list.
     */
    public static List<VRInputId> getInputIdsFromFlags(int flagset) {
        List<VRInputId> ids = new ArrayList();
        if(containInputIdFlag(flagset, Menu)) {
            ids.add(Menu);
        }

        if(containInputIdFlag(flagset, Grip)) {
            ids.add(Grip);
        }

        if(containInputIdFlag(flagset, VRInputId_Volume_Up)) {
            ids.add(VRInputId_Volume_Up);
        }

        if(containInputIdFlag(flagset, VRInputId_Volume_Down)) {
            ids.add(VRInputId_Volume_Down);
        }

        if(containInputIdFlag(flagset, Touchpad)) {
            ids.add(Touchpad);
        }

        if(containInputIdFlag(flagset, Trigger)) {
            ids.add(Trigger);
        }

        if(containInputIdFlag(flagset, Bumper)) {
            ids.add(Bumper);
        }

        return ids;
    }

    static {
        VRInputId[] ids = values();
        int count = ids.length;

        for(int i = 0; i < count; ++i) {
            VRInputId controlInputId = ids[i];
            map.put(Integer.valueOf(controlInputId.id), controlInputId);
        }

    }

    public static final Creator<VRInputId> CREATOR = new Creator() {
        public VRInputId createFromParcel(Parcel source) {
            // Reads the ordinal written by writeToParcel, so both sides need the same constant
            // order.
            return VRInputId.values()[source.readInt()];
        }

        public VRInputId[] newArray(int size) {
            return new VRInputId[size];
        }
    };
}
