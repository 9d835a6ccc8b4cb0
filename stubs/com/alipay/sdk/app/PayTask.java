/*
 * Stand-in for Alipay's pay SDK (billing, not rebuilt): no wallet and no server. Every payment answers
 * 6001 (cancelled by the user), unless a test's own call to setResultStatus gives another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        result.put("memo", "");
        return result;
    }

    /** Test-only: the status that later payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }
}
