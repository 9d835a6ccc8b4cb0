/*
 * Stand-in for the host framework that loads channel plug-ins (not rebuilt): only what DiyiboChannelAPI uses.
 */
package com.ijunhai.sdk.common.util;

/** The game's id and pay sign, from the system properties junhai.sdk.game_id and junhai.sdk.pay_sign. */
public class SdkInfo {
    private static final SdkInfo instance = new SdkInfo();

    public static SdkInfo getInstance() {
        return instance;
    }

    public String getGameId() {
        return System.getProperty("junhai.sdk.game_id", "");
    }

    public String getPaySign() {
        return System.getProperty("junhai.sdk.pay_sign", "");
    }
}
