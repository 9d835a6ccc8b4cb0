/*
 * Starts Bugly crash reporting under the SDK's fixed app id, which must happen once with a Context
 * before Bugly can report crashes.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Bugly 崩溃上报
 */
public class BuglySdkUti {
    // SDK 在 Bugly 注册的 appId
    private static final String BUGLY_APP_ID = "dyb_sdk";

    public static void initSdk(Context context) {
        // The third argument is Bugly's debug flag; false keeps its verbose logging off.
        CrashReport.initCrashReport(context, BUGLY_APP_ID, false);
    }
}
