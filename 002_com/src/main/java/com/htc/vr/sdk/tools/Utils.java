/*
 * Reads and writes Android system properties through reflection on android.os.SystemProperties,
 * logging and swallowing failures.
 */
package com.htc.vr.sdk.tools;

import android.util.Log;

import java.lang.reflect.Method;

public class Utils {

    static final String TAG = "SDK_Utils";

    public static String getSystemProperties(final String key) {
        String defaultVal = "unknown";
        try {
            final Class< ? > c = Class.forName("android.os.SystemProperties");
            final Method get = c.getDeclaredMethod("get", String.class, String.class);
            // The class is passed as the receiver of a static method, which invoke ignores; a
            // missing key or any failure yields "unknown".
            return (String) (get.invoke(c, key, defaultVal));
        } catch (final Exception x) {
            Log.w(TAG, "getSystemProperties: " + x);
        } catch (final Throwable x) {
        }

        return defaultVal;
    }

    public static void setSystemProperties(final String key, final String value)
    {
        try {
            final Class< ? > c = Class.forName("android.os.SystemProperties");
            final Method set = c.getDeclaredMethod("set", String.class, String.class);
            // A failed write is only logged, and the caller gets no signal of it.
            set.invoke(c,key, value); 
        } catch (final Exception x) {
            Log.w(TAG, "setSystemProperties: " + x);
        }
    }
}
