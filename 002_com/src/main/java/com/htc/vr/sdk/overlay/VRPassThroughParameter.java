package com.htc.vr.sdk.overlay;

import android.util.Log;

import com.htc.vr.sdk.util.JsonUtil;

import org.json.JSONObject;

/**
 * class VRPassThroughParameter
 */
public class VRPassThroughParameter {
    private static final String TAG = "VRPassThroughParameter";
    /**
     * Key of Task result
     */
    public static final String RESULT = "result";

    /**
     * Key of isOpenXr
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_ISOPENXR = "isOpenXr";
    /*
     * Key of action
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_ACTION = "action";
    /*
     * Key of isSync
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_ISSYNC = "isSync";
    /*
     * Key of focus
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_FOCUS = "focus";
    /*
     * Key of quality
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_QUALITY = "quality";
    /*
     * Key of scale
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_SCALE = "scale";
    /*
     * Key of fse
     */
    public static final String PASSTHROUGH_PARAMETER_KEY_FSE = "fse";

    /*
     * Action value of disable passthrough
     */
    public static final int PASSTHROUGH_ACTION_HIDE = 0;
    /*
     * Action value of enable passthrough
     */
    public static final int PASSTHROUGH_ACTION_SHOW = 1;
    /*
     * Action value of start enable layer
     */
    public static final int PASSTHROUGH_ACTION_START = 2;
    /*
     * Action value of stop enable layer
     */
    public static final int PASSTHROUGH_ACTION_STOP = 3;
    /**
     * Action value 4. Unlike the other action values, it is private and per instance, so only this
     * class can refer to it.
     */
    private final int PASSTHROUGH_ACTION_SHOW_UNDERLAY = 4;
    /*
     * Action value of forced stop passthrough
     */
    public static final int PASSTHROUGH_ACTION_FORCESTOP = 5;
    /*
     * Action value of set quality parameter
     */
    public static final int PASSTHROUGH_ACTION_SET_QUALITY = 6;
    /*
     * Action value of set focus parameter
     */
    public static final int PASSTHROUGH_ACTION_SET_FOCUS = 7;/*
     * Action value of set scale parameter
     */
    public static final int PASSTHROUGH_ACTION_SET_SCALE = 8;
    /*
     * Action value of set fse parameter
     */
    public static final int PASSTHROUGH_ACTION_SET_FSE = 9;

    /**
     * Stays true unless a JSON object is parsed to the end of the try block. Any exception on the
     * way leaves it true.
     */
    private boolean mIsDefault = true;


    public boolean mEnable = false;
    public boolean mFadeInEnable = false;
    public int mBeginPosition = 0;
    public int mEndPosition = 0;
    public float mBeginAlpha = (float) 0;
    public float mEndAlpha = (float) 0;

    /**
     * Parses the pass-through settings from JSON. A null or unparsable string leaves every field
     * at its initial value, and exceptions are logged, never thrown.
     */
    public VRPassThroughParameter(String jsonInfo) {
        try {
            JSONObject jsonObject = JsonUtil.getJSONObjectFromString(jsonInfo);
            if (jsonObject != null) {
                mEnable = JsonUtil.getJsonBoolean(jsonObject, "enable", true);
                mFadeInEnable = JsonUtil.getJsonBoolean(jsonObject, "enable_fadein_effect", true);
                // When "fadein" is absent or not an object, an empty object is used so the
                // fallback values below apply.
                JSONObject fadeInJson = jsonObject.optJSONObject("fadein");
                if (fadeInJson == null) {
                    fadeInJson = new JSONObject();
                }
                // Keys missing inside "fadein" fall back to 30, 40, 0.0 and 1.0, which differ
                // from the field initializers used when no JSON is parsed.
                mBeginPosition = fadeInJson.optInt("beginPosition", 30);
                mEndPosition = fadeInJson.optInt("endPosition", 40);
                mBeginAlpha = (float) fadeInJson.optDouble("beginAlpha", 0.0);
                mEndAlpha = (float) fadeInJson.optDouble("endAlpha", 1.0);

                Log.i(TAG, "VRPassThroughParameter() parameter =" + this.toString());
                // Set last, so it only turns false after every field above was read.
                mIsDefault = false;
            }
        } catch (Exception e) {
           Log.e(TAG, "VRPassThroughParameter() e =" + e);
        }
    }


    @Override
    public String toString() {
        return "{ " + "mIsDefault = " + mIsDefault + " mEnable = " + mEnable
                + " mFadeInEnable = " + mFadeInEnable
                + " mBeginPosition = " + mBeginPosition
                + " mEndPosition = " + mEndPosition
                + " mBeginAlpha = " + mBeginAlpha
                + " mEndAlpha = " + mEndAlpha + "}";
    }
}
