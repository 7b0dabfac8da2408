/*
 * Holds the message keys and action codes for overlay requests, grouped into numeric ranges, plus
 * two checks that place an action code in the OC ranges.
 */
package com.htc.vr.sdk.overlay;

/**
 * @hide
 */

public class VROverlayParameter {
    /**
     * Keys for the fields of a message: the action code, the id, the result and the payload.
     */
    public static final String ACTION = "action";
    public static final String ID = "id";
    public static final String RESULT = "result";
    public static final String DATA = "data";

    // get information from vrlauncher
    public static final int ACTION_GET_CLIPPING_PLANE_BOUNDARY = 1000;
    /**
     * Equals 1001; codes in the 1000s fall outside both ranges tested below.
     */
    public static final int ACTION_GET_FOCUSED_CONTROLLER = ACTION_GET_CLIPPING_PLANE_BOUNDARY + 1;

    //get client information
    public static final int ACTION_SET_CROPUV = 1;
    public static final int ACTION_SET_HMD_POSE = 2;
    public static final int ACTION_SET_PASSTHROUGH_STATUS = 3;
    public static final int ACTION_SET_SHOW_PASSTHROUGH_CONTROLLER = 4;
    public static final int ACTION_SET_PASSTHROUGH_RAY_BEGIN_SHIFT = 5;
    public static final int ACTION_SET_GAZE_PERCENTAGE = 6;
    public static final int ACTION_SET_CLIENT_RENDER_INFO = 7;
    public static final int ACTION_SET_PASSTHROUGH_SURFACE_SIZE = 8;
    public static final int ACTION_SET_ENABLE_HEAD_CATCHUP = 10;
    public static final int ACTION_SET_HEAD_CATCHUP_START_RADIAN = 11;
    public static final int ACTION_SET_HEAD_CATCHUP_STOP_RADIAN = 12;
    public static final int ACTION_SET_HEAD_CATCHUP_START_ACCELERATE_RADIAN = 13;
    /**
     * Client codes are small values: 0 for flags, 1 to 8 and 10 to 13 for those above, then 20,
     * 30, 32, 33 and 40.
     */
    public static final int ACTION_SET_FLAGS = 0;
    public static final int ACTION_SET_UNLOCK_RENDER_DELAY = 20;
    public static final int ACTION_SET_RENDER_QUALITY = 30;
    public static final int ACTION_SET_TRACKER_POLICY = 40;
    public static final int ACTION_SET_DIM_COLOR = 32;
    /**
     * Equals 33.
     */
    public static final int ACTION_SET_CLIENT_BORDER_COLOR = ACTION_SET_DIM_COLOR + 1;

    public static final int ACTION_SET_PASSTHROUGHOVERLAY_SHOWNBYSYSTEM = 30200;
    /**
     * Equals 30201; like 30200 it lies outside both ranges below.
     */
    public static final int ACTION_SET_PASSTHROUGHOVERLAY_HIDDENBYSYSTEM = ACTION_SET_PASSTHROUGHOVERLAY_SHOWNBYSYSTEM + 1;

    //get OC information
    private static final int ACTION_FROM_OC_BEGIN = 2000;
    /**
     * These run 2001 to 2006, then 2010 and 2011, and all pass isFromOC.
     */
    public static final int ACTION_OC_GET_CLIENT_SURFACES_HEADLOCK_LEFT = ACTION_FROM_OC_BEGIN + 1;
    public static final int ACTION_OC_GET_CLIENT_SURFACES_HEADLOCK_RIGHT = ACTION_FROM_OC_BEGIN + 2;
    public static final int ACTION_OC_GET_CLIENT_SURFACES_WORLDLOCK_LEFT = ACTION_FROM_OC_BEGIN + 3;
    public static final int ACTION_OC_GET_CLIENT_SURFACES_WORLDLOCK_RIGHT = ACTION_FROM_OC_BEGIN + 4;
    public static final int ACTION_OC_GET_CLIENT_SURFACES_HEADLOCK_SPECTATOR = ACTION_FROM_OC_BEGIN + 5;
    public static final int ACTION_OC_GET_CLIENT_SURFACES_WORLDLOCK_SPECTATOR = ACTION_FROM_OC_BEGIN + 6;
    public static final int ACTION_OC_GET_INTERACTION_MODE = ACTION_FROM_OC_BEGIN + 10;
    public static final int ACTION_OC_GET_GAZETRIGGERTYPE_MODE = ACTION_FROM_OC_BEGIN + 11;

    /**
     * Exclusive upper bound for isFromOC.
     */
    private static final int ACTION_FROM_OC_END = 4000;

    //Client set information to OC
    private static final int ACTION_CLIENT_TO_OC_BEGIN = 4000;
    /**
     * Equals 5000, which passes isClientToOC; the end bound is 6000, giving the open range 4001 to
     * 5999.
     */
    public static final int ACTION_CLIENT_TO_OC_ENABLE_SPECTATOR_RECORDING = ACTION_CLIENT_TO_OC_BEGIN + 1000;
    private static final int ACTION_CLIENT_TO_OC_END = ACTION_CLIENT_TO_OC_ENABLE_SPECTATOR_RECORDING + 1000;

    //hide or show layers
    public static final int ACTION_OC_SET_HIDE_HEADLOCKLAYER = ACTION_FROM_OC_BEGIN + 1000;
    public static final int ACTION_OC_SET_HIDE_WORLDLOCKLAYER = ACTION_OC_SET_HIDE_HEADLOCKLAYER + 1;
    public static final int ACTION_OC_SET_SHOW_HEADLOCKLAYER = ACTION_OC_SET_HIDE_WORLDLOCKLAYER + 1;
    public static final int ACTION_OC_SET_SHOW_WORLDLOCKLAYER = ACTION_OC_SET_SHOW_HEADLOCKLAYER + 1;
    public static final int ACTION_OC_SET_CLIENT_SURFACES_HEADLOCKLAYER_SIZE = ACTION_FROM_OC_BEGIN + 1012;
    public static final int ACTION_OC_SET_CLIENT_SURFACES_WORLDLOCKLAYER_SIZE = ACTION_OC_SET_CLIENT_SURFACES_HEADLOCKLAYER_SIZE + 1;
    public static final int ACTION_OC_SET_CLIENT_RENDER_INFO = ACTION_FROM_OC_BEGIN + 1014;
    public static final int ACTION_OC_RELEASE_CLIENT_SURFACES = ACTION_FROM_OC_BEGIN + 1015;
    public static final int ACTION_OC_SET_CLIENT_FOCUS_CAPTURED_BY_SYSTEM = ACTION_FROM_OC_BEGIN + 1016;
    public static final int ACTION_OC_SET_CLIENT_OEM_CONFIG = ACTION_FROM_OC_BEGIN + 1017;
    public static final int ACTION_OC_SET_CLIENT_ARENA_CONFIG = ACTION_FROM_OC_BEGIN + 1018;
    public static final int ACTION_OC_SET_CLIENT_INTERACTION_INFO = ACTION_FROM_OC_BEGIN + 1019;
    public static final int ACTION_OC_SET_RECOVERY_NOTIFY_ONVROVERLAYRESUME = ACTION_FROM_OC_BEGIN + 1030;

    //# Description:
    //# This is a function returns whether the action is from OC or not.
    //#
    public static boolean isFromOC(final int action) {
        // Both bounds are exclusive, so 2000 and 4000 return false, while 3015 returns true.
        return ACTION_FROM_OC_BEGIN < action && action < ACTION_FROM_OC_END;
    }

    //# Description:
    //# This is a function returns whether the action is from client to OC or not.
    //#
    public static boolean isClientToOC(final int action) {
        // Both bounds are exclusive, so 4000 and 6000 return false, while 5000 returns true.
        return ACTION_CLIENT_TO_OC_BEGIN < action && action < ACTION_CLIENT_TO_OC_END;
    }
}
