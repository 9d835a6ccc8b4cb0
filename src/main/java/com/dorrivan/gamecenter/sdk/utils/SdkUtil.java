/*
 * Shared helpers: logging that only runs in debug mode, short toasts, MD5 request signatures built
 * from DybCommonInfo's app id and key, a mainland phone-number check, and WeChat and Alipay
 * install checks by package name. init sets the debug mode that log reads.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;

import java.util.TreeMap;

public class SdkUtil {
    private static int mDebugMode = 0;

    public static void init(int debugMode) {
        mDebugMode = debugMode;
    }

    public static void log(String tag, String msg) {
        // Any nonzero mode turns logging on.
        if (mDebugMode != 0) {
            Log.d(tag, msg);
        }
    }

    public static void tip(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 请求签名：MD5("app_id=..&time=.." + 参数串 + appkey)
     */
    public static String getSignInfo(String time, String signText) {
        DybCommonInfo info = DybCommonInfo.getCommonInfo();
        // signText is appended right after the time, so it must bring its own leading "&"; e.g.
        // time 1700000000 with "&a=1" hashes "app_id=<id>&time=1700000000&a=1<key>".
        return DybAdUtils.encodeByMD5("app_id=" + info.getAppId() + "&time=" + time + signText + info.getAppKey());
    }

    /**
     * 参数按名称排序后签名：MD5("k1=v1&k2=v2.." + appkey)
     */
    public static String signKeySort(TreeMap<String, String> param) {
        // The TreeMap keeps keys in ascending order, so the same parameters always give the same
        // signature.
        return DybAdUtils.encodeByMD5(DybAdUtils.joinSorted(param) + DybCommonInfo.getCommonInfo().getAppKey());
    }

    // 大陆手机号
    public static boolean isPhoneNumber(String name) {
        // The whole string must be 11 digits: 1, then 3 to 9, then nine more; e.g. 13800138000
        // passes, while 12800138000 or a +86 prefix fails.
        return name != null && name.matches("1[3-9]\\d{9}");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isAlipayAvaliable(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
