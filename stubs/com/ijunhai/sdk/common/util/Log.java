/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package com.ijunhai.sdk.common.util;

public class Log {
    private static final String TAG = "ChannelSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
