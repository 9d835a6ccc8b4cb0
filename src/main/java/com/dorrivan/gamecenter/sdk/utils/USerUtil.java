/*
 * Stores one boolean per account in its own SharedPreferences file, keyed by account name. A name
 * never set reads as false, and writes use apply, so they reach disk asynchronously.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

/**
 * 账号是否已绑定手机（以登录返回的结果为准）
 */
public class USerUtil {
    private static final String PREFS = "dyb_sdk_user_bind";

    public static boolean getUserBind(Context context, String name) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name, false);
    }

    public static void setUserBind(Context context, String name, boolean bind) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(name, bind).apply();
    }
}
