/*
 * Stand-in for the iapppay payment SDK (billing, not rebuilt): no pay screen and no server. Every payment
 * answers unpaid, unless a test's own call to payWithKey makes the next ones answer paid, signed with that key.
 */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    public static final int PAY_CANCEL = 2;
    private static String paidKey;

    public static void init(Activity activity, int screenType, String appId) {
        Log.d("IAppPay", "init appId=" + appId + " screenType=" + screenType);
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        if (paidKey == null) {
            callback.onPayResult(PAY_CANCEL, null, "用户取消支付");
        } else {
            callback.onPayResult(0, IAppPayOrderUtils.sign(params, paidKey), "支付成功");
        }
    }

    /** Test-only: later payments answer paid, signed for this key; null goes back to unpaid. */
    public static void payWithKey(String key) {
        paidKey = key;
    }
}
