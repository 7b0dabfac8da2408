package com.htc.vr.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonUtil
 */
public class JsonUtil {
    /**
     * Initial an JSONObject from string.
     * 
     * @param text A json string.
     * @return A JSONObject, or null if text is null.
     * @throws JSONException if the text cannot be parsed.
     */
    public static JSONObject getJSONObjectFromString(final String text) throws JSONException {
        // A null text returns null instead of throwing, but an empty string still goes to
        // JSONObject, which throws JSONException.
        if (text != null) {
            return new JSONObject(text);
        } else {
            return null;
        }
    }

    /**
     * Initial an JSONObject from asset.
     * 
     * @param context An android:context of the application.
     * @param filename The filename of the asset.
     * @return A JSONObject, or null if the asset cannot be read or parsed.
     */
    public static JSONObject getJSONObjectFromAsset(final Context context, final String filename) {
        String text = "";
        try (InputStream inputStream = context.getAssets().open(filename)) {
            // The asset is read to its end.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            // The asset bytes are decoded as UTF-8 before parsing.
            text = buffer.toString("UTF-8");
        } catch (IOException e) {
            // A missing asset and a failed read both end here, so callers only see null.
            e.printStackTrace();
            return null;
        }
        try {
            // A malformed asset also gives null, so callers cannot tell a missing file from bad
            // JSON.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Get String field from JSONObject.
     * 
     * @param object A JSONObject object.
     * @param attribute A string of name of the JSONObject.
     * @param defaultValue A default data for return if object is null or attribute is empty.
     * @return A string of attribute.
     * @throws JSONException if the attribute does not exist or cannot be converted.
     */
    public static String getJsonString(final JSONObject object, final String attribute, final String defaultValue)
            throws JSONException {
        // attribute must not be null. An empty name returns defaultValue, but a missing key throws
        // instead of falling back.
        if (object != null && !attribute.isEmpty()) {
            return object.getString(attribute);
        }
        return defaultValue;
    }

    /**
     * Set String field to JSONObject. If successful, return JSONObject. Otherwise, return null.
     * 
     * @param object The JSONObject you want to set new object.
     * @param attribute A string of name of the new object .
     * @param value A string of value for attribute.
     * @return The JSONObject, or null if object is null or attribute is empty.
     * @throws JSONException if the value cannot be put.
     */
    public static JSONObject putJsonString(final JSONObject object, final String attribute, String value) throws JSONException {
        if (object != null && !attribute.isEmpty()) {
            // JSONObject.put returns the same object, so callers can chain calls. A null value
            // removes the key.
            return object.put(attribute, value);
        }
        return null;
    }

    /**
     * Get double field from JSONObject, and transform into float.
     * 
     * @param object The JSONObject you want get attribute value.
     * @param attribute A string of name of the JSONObject.
     * @param defaultValue A default data for return if object is null or attribute is empty.
     * @return A float of attribute.
     * @throws JSONException if the attribute does not exist or cannot be converted.
     */
    public static float getJsonFloat(final JSONObject object, final String attribute, final float defaultValue) throws JSONException {
        if (object != null && !attribute.isEmpty()) {
            // Numeric strings are accepted. Narrowing to float loses precision: 16777217 comes
            // back as 16777216.
            return (float) object.getDouble(attribute);
        }
        return defaultValue;
    }

    /**
     * Get boolean field from JSONObject.
     * 
     * @param object The JSONObject you want get attribute value.
     * @param attribute A string of name of the JSONObject.
     * @param defaultValue A default data for return if object is null or attribute is empty.
     * @return A boolean of attribute.
     * @throws JSONException if the attribute does not exist or cannot be converted.
     */
    public static boolean getJsonBoolean(final JSONObject object, final String attribute, final boolean defaultValue) throws JSONException {
        if (object != null && !attribute.isEmpty()) {
            // Besides JSON booleans, the strings "true" and "false" are also accepted.
            return object.getBoolean(attribute);
        }
        return defaultValue;
    }

    /**
     * Get integer field from JSONObject.
     * 
     * @param object The JSONObject you want get attribute value.
     * @param attribute A string of name of the JSONObject.
     * @param defaultValue A default data for return if object is null or attribute is empty.
     * @return A int of attribute.
     * @throws JSONException if the attribute does not exist or cannot be converted.
     */
    public static int getJsonInt(final JSONObject object, final String attribute, final int defaultValue) throws JSONException {
        if (object != null && !attribute.isEmpty()) {
            // Doubles are truncated toward zero, so 2.9 yields 2.
            return object.getInt(attribute);
        }
        return defaultValue;
    }

    /**
     * Get float data from JSONObject which has array value.
     * 
     * @param object The JSONObject you want get attribute value.
     * @param attribute A string of name of the JSONObject.
     * @param position the position of array.
     * @param defaultValue A default data for return if object is null, attribute is empty or position is negative.
     * @return A float of array position attribute.
     * @throws JSONException if the attribute or position does not exist or cannot be converted.
     */
    public static float getJsonFloatArray(final JSONObject object, final String attribute, int position, float defaultValue)
            throws JSONException {
        // A negative position returns defaultValue without touching the object. A position past
        // the end throws.
        if (object != null && !attribute.isEmpty() && position >= 0) {
            // If the value is not an array, the cast throws ClassCastException, not JSONException.
            final JSONArray jsonarray = (JSONArray) object.get(attribute);
            return (float) jsonarray.getDouble(position);
        }
        return defaultValue;
    }

    /**
     * Get float array from JSONObject.
     * 
     * @param object The JSONObject you want get attribute value.
     * @param attribute A string of name of the JSONObject.
     * @return A data of float array, or null if object is null or attribute is empty.
     * @throws JSONException if the attribute does not exist or cannot be converted.
     */
    public static float[] getJsonFloatArray(final JSONObject object, final String attribute) throws JSONException {
        if (object != null && !attribute.isEmpty()) {
            // An empty array gives a zero-length result, not null.
            final JSONArray jsonarray = (JSONArray) object.get(attribute);
            float data[] = new float[jsonarray.length()];
            int i = 0;
            while (i < jsonarray.length()) {
                // A non-numeric element throws here, and the partly filled array is discarded.
                data[i] = (float) jsonarray.getDouble(i);
                i++;
            }
            return data;
        }
        return null;
    }
}
