/*
 * Checks that a server reply is a JSON object carrying info, and turns a failure code into a
 * localised message through string resource names. init must run before getErrorMsg, or every code
 * falls back to the generic message.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 解析服务端返回：info 为结果码，失败码对应 dyb_web_* 提示文字
 */
public class ParseUtil {
    private static final HashMap<String, String> errorMap = new HashMap<>();

    /**
     * Calling init again only rewrites the same keys.
     */
    public static void init() {
        errorMap.put("APP_ID_ERROR", "dyb_web_app_id_error");
        errorMap.put("ARGS_ERROR", "dyb_web_args_error");
        errorMap.put("SIGN_ERROR", "dyb_web_sign_error");
        errorMap.put("USER_NOT_EXISTS", "dyb_web_user_not_exists");
        errorMap.put("USER_PASS_ERROR", "dyb_web_user_pass_error");
        errorMap.put("PAY_WAY_CLOSE", "dyb_web_pay_way_close");
    }

    public static boolean isResponseFormal(String resultStr) {
        try {
            // Text that is not JSON, a JSON array, or an object without info all give false.
            return new JSONObject(resultStr).has("info");
        } catch (JSONException e) {
            return false;
        }
    }

    public static String getErrorMsg(Context context, String info) {
        String name = errorMap.get(info);
        // An unknown or null code maps to dyb_web_exception_error; e.g. USER_PASS_ERROR resolves
        // dyb_web_user_pass_error through ResourceUtil, then getString reads its text.
        return context.getString(ResourceUtil.getstring(name != null ? name : "dyb_web_exception_error"));
    }
}
