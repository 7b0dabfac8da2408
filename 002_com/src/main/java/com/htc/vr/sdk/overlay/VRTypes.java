/*
 * Holds integer codes for events, input ids and per-input bit flags, plus static helpers that
 * convert between them. getNewEventType rewrites an event code through a fixed table that the
 * static block builds once, and passes any code not in the table through unchanged. getInputIdFlag
 * maps an input id to one flag bit, containInputIdFlag tests that bit in a mask, and
 * getInputIdsFromFlags calls containInputIdFlag for ten fixed ids to turn a mask back into a list.
 * All three flag helpers rely on the switch in getInputIdFlag, so an id with no case there can be
 * neither tested nor listed.
 */
package com.htc.vr.sdk.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VRTypes {
    private static final String TAG = "VRTypes";
    public static final int WVR_EventType_Quit = 1000;
    public static final int WVR_EventType_InteractionModeChanged = 1001;
    public static final int WVR_EventType_GazeTriggerTypeChanged = 1002;
    public static final int WVR_EventType_TrackingModeChanged = 1003;
    public static final int WVR_EventType_DeviceConnected = 2000;
    public static final int WVR_EventType_DeviceDisconnected = 2001;
    public static final int WVR_EventType_DeviceStatusUpdate = 2002;
    public static final int WVR_EventType_DeviceSuspend = 2003;
    public static final int WVR_EventType_DeviceResume = 2004;
    public static final int WVR_EventType_IpdChanged = 2005;
    public static final int WVR_EventType_DeviceRoleChanged = 2006;
    public static final int WVR_EventType_BatteryStatusUpdate = 2007;
    public static final int WVR_EventType_ChargeStatusUpdate = 2008;
    public static final int WVR_EventType_DeviceErrorStatusUpdate = 2009;
    public static final int WVR_EventType_BatteryTemperatureStatusUpdate = 2010;
    public static final int WVR_EventType_RecenterSuccess = 2011;
    public static final int WVR_EventType_RecenterFail = 2012;
    public static final int WVR_EventType_RecenterSuccess3DoF = 2013;
    public static final int WVR_EventType_RecenterFail3DoF = 2014;
    public static final int WVR_EventType_ClearHmdTrackingMapDone = 2015;
    public static final int WVR_EventType_ButtonPressed = 3000;
    public static final int WVR_EventType_ButtonUnpressed = 3001;
    public static final int WVR_EventType_TouchTapped = 3002;
    public static final int WVR_EventType_TouchUntapped = 3003;
    public static final int WVR_EventType_LeftToRightSwipe = 3004;
    public static final int WVR_EventType_RightToLeftSwipe = 3005;
    public static final int WVR_EventType_DownToUpSwipe = 3006;
    public static final int WVR_EventType_UpToDownSwipe = 3007;

    /**
     * Maps obsolete event type values to their current values.
     */
    private static Map<Integer,Integer> mNewEventType = new HashMap<>();
    static {
        // The map is filled once when the class loads and is only read afterwards, by
        // getNewEventType.
        mNewEventType.put(100, WVR_EventType_DeviceConnected);
        mNewEventType.put(101, WVR_EventType_DeviceDisconnected);
        mNewEventType.put(102, WVR_EventType_DeviceStatusUpdate);
        mNewEventType.put(105, WVR_EventType_IpdChanged);
        mNewEventType.put(106, WVR_EventType_DeviceSuspend);
        mNewEventType.put(107, WVR_EventType_DeviceResume);
        mNewEventType.put(200, WVR_EventType_ButtonPressed);
        mNewEventType.put(201, WVR_EventType_ButtonUnpressed);
        mNewEventType.put(202, WVR_EventType_TouchTapped);
        mNewEventType.put(203, WVR_EventType_TouchUntapped);
        mNewEventType.put(30004, WVR_EventType_BatteryStatusUpdate);
        mNewEventType.put(30005, WVR_EventType_ChargeStatusUpdate);
        mNewEventType.put(30006, WVR_EventType_DeviceErrorStatusUpdate);
        mNewEventType.put(30007, WVR_EventType_BatteryTemperatureStatusUpdate);

        mNewEventType.put(30014, WVR_EventType_LeftToRightSwipe);
        mNewEventType.put(30015, WVR_EventType_RightToLeftSwipe);
        mNewEventType.put(30016, WVR_EventType_DownToUpSwipe);
        mNewEventType.put(30017, WVR_EventType_UpToDownSwipe);
    }

    /**
     * These ids are the values getInputIdFlag switches on; System, the four DPad ids, A, B, X, Y
     * and Parking have no case there, so each gets flag 0.
     */
    public static final int WVR_InputId_System = 0;
    public static final int WVR_InputId_Menu = 1;
    public static final int WVR_InputId_Grip = 2;
    public static final int WVR_InputId_DPad_Left = 3;
    public static final int WVR_InputId_DPad_Up = 4;
    public static final int WVR_InputId_DPad_Right = 5;
    public static final int WVR_InputId_DPad_Down = 6;
    public static final int WVR_InputId_Volume_Up = 7;
    public static final int WVR_InputId_Volume_Down = 8;
    public static final int WVR_InputId_Bumper = 9;
    public static final int WVR_InputId_A = 10;
    public static final int WVR_InputId_B = 11;
    public static final int WVR_InputId_X = 12;
    public static final int WVR_InputId_Y = 13;
    public static final int WVR_InputId_Back = 14;
    public static final int WVR_InputId_Enter = 15;
    public static final int WVR_InputId_Touchpad = 16;
    public static final int WVR_InputId_Trigger = 17;
    public static final int WVR_InputId_Thumbstick = 18;
    public static final int WVR_InputId_Parking = 19;
    public static final int WVR_InputId_Max = 32;

    /**
     * Each flag is a distinct power of two from 1 to 8192, so flags combine by bitwise OR without
     * overlap, and MaxFlag is all fourteen ORed together. A flag is not 1 shifted by its id:
     * Touchpad (id 16) has flag 16, which is 1<<4, and Trigger (id 17) has flag 32.
     */
    public static final int MenuFlag = 1;
    public static final int GripFlag = 2;
    public static final int VRInputId_Volume_UpFlag = 4;
    public static final int VRInputId_Volume_DownFlag = 8;
    public static final int TouchpadFlag = 16;
    public static final int TriggerFlag = 32;
    public static final int BumperFlag = 64;
    public static final int EnterFlag = 128;
    public static final int ThumbstickFlag = 256;
    public static final int BackFlag = 512;
    /**
     * getInputIdFlag has no case returning AFlag through YFlag, so these bits in a mask are
     * ignored by containInputIdFlag and getInputIdsFromFlags.
     */
    public static final int AFlag = 1024;
    public static final int BFlag = 2048;
    public static final int XFlag = 4096;
    public static final int YFlag = 8192;
    public static final int MaxFlag = 0x3FFF; //16383

    public static final int OldDefaultFlag = 240;
    public static final int DefaultFlag = 5296;

    /**
     * Example: 100 becomes 2000 and 30014 becomes 3004, while 3000 or any value not in the table
     * comes back unchanged. Checking containsKey first keeps get from returning null for an absent
     * key, which would fail when unboxed to int.
     */
    public static int getNewEventType(int eventType) {
        return mNewEventType.containsKey(eventType) ? mNewEventType.get(eventType) : eventType;
    }

    /**
     * Returns the flag bit of an input id, or 0 if the id has no flag here.
     */
    public static int getInputIdFlag(int key){
        switch (key) {
            case WVR_InputId_Menu:
                return MenuFlag;
            case WVR_InputId_Grip:
                return GripFlag;
            case WVR_InputId_Volume_Up:
                return VRInputId_Volume_UpFlag;
            case WVR_InputId_Volume_Down:
                return VRInputId_Volume_DownFlag;
            case WVR_InputId_Touchpad:
                return TouchpadFlag;
            case WVR_InputId_Trigger:
                return TriggerFlag;
            case WVR_InputId_Bumper:
                return BumperFlag;
            case WVR_InputId_Enter:
                return EnterFlag;
            case WVR_InputId_Thumbstick:
                return ThumbstickFlag;
            case WVR_InputId_Back:
                return BackFlag;
        }
        // Because 0 ANDed with any mask is 0, containInputIdFlag is false for these ids, which
        // keeps them out of getInputIdsFromFlags.
        return 0;
    }

    /**
     * The ten ids are checked in a fixed order that is not sorted by id, and the list keeps that
     * order: mask 96 (Trigger 32 | Bumper 64) gives [17, 9]. Each id appears at most once. Bits
     * outside these ten flags add nothing, and a mask of 0 gives an empty list rather than null.
     */
    public static List<Integer> getInputIdsFromFlags(int bitsFlags) {
        List<Integer> inputIds = new ArrayList<>();
        if (containInputIdFlag(bitsFlags,WVR_InputId_Menu))inputIds.add(WVR_InputId_Menu);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Grip))inputIds.add(WVR_InputId_Grip);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Volume_Up))inputIds.add(WVR_InputId_Volume_Up);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Volume_Down))inputIds.add(WVR_InputId_Volume_Down);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Touchpad))inputIds.add(WVR_InputId_Touchpad);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Trigger))inputIds.add(WVR_InputId_Trigger);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Bumper))inputIds.add(WVR_InputId_Bumper);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Enter))inputIds.add(WVR_InputId_Enter);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Thumbstick))inputIds.add(WVR_InputId_Thumbstick);
        if (containInputIdFlag(bitsFlags,WVR_InputId_Back))inputIds.add(WVR_InputId_Back);

        return inputIds;
    }

    /**
     * ANDs the mask with the id's single flag bit: mask 48 with id 17 gives 48 & 32 = 32, so true,
     * while id 10 gives mask & 0 = 0, so false even if AFlag is set.
     */
    public static boolean containInputIdFlag(int inputIdFlags, int inputId) {
        return (inputIdFlags&getInputIdFlag(inputId))!=0;
    }
}
