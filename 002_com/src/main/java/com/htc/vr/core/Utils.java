/*
 * Helpers that test, count and print the 32 bits of an int mask, and that read and write Android
 * system properties by reflection on android.os.SystemProperties, logging failures instead of
 * throwing.
 */
package com.htc.vr.core;

import android.util.Log;

import java.lang.reflect.Method;

public class Utils {

    static final String TAG = "VRCORE_Utils";

    /**
     * Tests all 32 positions, so mask 0b1011 gives 3 and a negative mask also counts its sign bit.
     */
    public static int getBitmaskCount(int mask) {
        int count = 0;
        for (int pos = 0; pos < 32; ++pos) {
            if (getValueBoolean(mask, pos)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Bit 0 is printed first with a space before each group of four, so mask 1 gives " 1000 0000
     * ..." with the lowest bit leftmost.
     */
    public static String getBitmaskString(int mask) {
        StringBuilder str = new StringBuilder();
        for (int pos = 0; pos < 32; ++pos) {
            if (pos % 4 == 0) {
                str.append(" ");
            }
            if (getValueBoolean(mask, pos)) {
                str.append("1");
            } else {
                str.append("0");
            }
        }
        return str.toString();
    }

    public static final String SYETEM_PROPERTY_INVALID = "unknown";

    public static String getSystemProperties(final String key) {
        String prop = SYETEM_PROPERTY_INVALID;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", new Class[]{String.class, String.class});
            // The default argument makes an unset key return SYETEM_PROPERTY_INVALID, the same
            // value a failed lookup leaves.
            prop = (String) getMethod.invoke(systemProperties, new Object[]{key, SYETEM_PROPERTY_INVALID});
        } catch (Exception e) {
            Log.w(TAG, "getSystemProperties: " + e);
        } catch (Throwable th) {
        }
        return prop;
    }

    public static void  setSystemProperties(final String key, final String value) {
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method setMethod = systemProperties.getDeclaredMethod("set", new Class[]{String.class, String.class});
            setMethod.invoke(systemProperties, new Object[]{key, value});
        } catch (Exception e) {
            Log.w(TAG, "setSystemProperties: " + e);
        }
    }

    public static boolean getValueBoolean(int mask, int id) {
        // Java uses only the low five bits of the shift count, so id 33 tests bit 1.
        return (mask & 1 << id) == 1 << id;
    }

    public static int getValueInt(int mask, int id) {
        return (mask & 1 << id) != 1 << id ? 0 : 1;
    }

}
