/*
 * Stand-in for the iapppay payment SDK (billing, not rebuilt): checks a pay result against the platform key.
 */
package com.iapppay.sdk.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class IAppPayOrderUtils {

    /** True only when the result was signed for this key. */
    public static boolean checkPayResult(String signvalue, String platpkey) {
        try {
            JSONObject result = new JSONObject(signvalue);
            return result.getString("sign").equals(md5(result.getString("transdata") + platpkey));
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    static String sign(String transdata, String key) {
        try {
            return new JSONObject().put("transdata", transdata).put("sign", md5(transdata + key)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
