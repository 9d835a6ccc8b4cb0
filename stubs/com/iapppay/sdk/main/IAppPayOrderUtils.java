/*
 * Stand-in for the iapppay payment SDK (billing, not rebuilt): checks a pay result against the platform key.
 */
package com.iapppay.sdk.main;

import com.ijunhai.sdk.common.util.Security;

import org.json.JSONException;
import org.json.JSONObject;

public class IAppPayOrderUtils {

    /** True only when the result was signed for this key. */
    public static boolean checkPayResult(String signvalue, String platpkey) {
        try {
            JSONObject result = new JSONObject(signvalue);
            return result.getString("sign").equals(Security.generateMD5String(result.getString("transdata") + platpkey));
        } catch (JSONException | RuntimeException e) {
            return false;
        }
    }

    static String sign(String transdata, String key) {
        try {
            return new JSONObject().put("transdata", transdata).put("sign", Security.generateMD5String(transdata + key)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
