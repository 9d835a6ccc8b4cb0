/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package com.ijunhai.sdk.common.util;

/** The host framework's server: the system property junhai.sdk.host, else its release host. */
public class UrlInfo {
    public static String getExtraInfoUrl() {
        return System.getProperty("junhai.sdk.host", "https://channel.junhai.example") + "/order/extra_info";
    }
}
