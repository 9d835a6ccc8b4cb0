/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package com.ijunhai.sdk.common.util;

public class TimeUtil {
    /** Seconds since the epoch. */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
