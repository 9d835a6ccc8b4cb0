/*
 * Gates payment-tracking hooks on an app key stored by init, and logs payment details. Each method
 * logs its arguments first, then acts only when the given app key is non-empty and equal to the
 * stored one. The two payment hooks parse data as JSON and log its trans_id together with the
 * amount.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReYunSdkUtil {
    /**
     * Stays null until init receives a non-empty appKey and channelId; while it is null,
     * TextUtils.equals with a non-empty key is false, so no hook passes its check.
     */
    private static String mAppkey;
    /**
     * Labels that callers pass as paymentType; none of the methods here read that argument.
     */
    public static String IAP_PAY="iap_pay";
    public static String WX_PAY="wx_pay";
    public static String ALI_PAY="ali_pay";

    public static void init(Context context, String appKey, String channelId){
        Log.d("ReYunSdkUtil","init, appKey:"+appKey+",channelId:"+channelId);
        if(!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(channelId)){
            mAppkey=appKey;
        }
    }

    public static void setRegisterSuccess(String accountId,String appKey){
        Log.d("ReYunSdkUtil","setRegisterSuccess, accountId:"+accountId+",appKey:"+appKey);
        if(!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(appKey) && TextUtils.equals(mAppkey,appKey)){
        }
    }

    public static void setLoginSuccess(String accountId,String appKey){
        Log.d("ReYunSdkUtil","setLoginSuccess, accountId:"+accountId+",appKey:"+appKey);
        if(!TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(appKey) && TextUtils.equals(mAppkey,appKey)){
        }
    }

    public static void startPayment(String data, String paymentType, float rmb, String appKey){
        Log.d("ReYunSdkUtil","startPayment, data:"+data+",appKey:"+appKey);
        if(!TextUtils.isEmpty(appKey) && TextUtils.equals(mAppkey,appKey)){
            try {
                JSONObject jsonObject=new JSONObject(data);
                String transId=jsonObject.getString("trans_id");
                // rmb / 100 is float division, so 600 cents logs 6.0; data without a trans_id
                // causes a JSONException that is only printed.
                Log.d("ReYunSdkUtil","startPayment,rmb:"+rmb/100+", transId:"+transId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void paymentSuccess(String data,String paymentType, float rmb,String appKey){
        Log.d("ReYunSdkUtil","paymentSuccess, data:"+data+",appKey:"+appKey);
        if(!TextUtils.isEmpty(appKey) && TextUtils.equals(mAppkey,appKey)){
            try {
                JSONObject jsonObject=new JSONObject(data);
                String transId=jsonObject.getString("trans_id");
                // Same check and logging as startPayment; DybPayUtils calls this after a verified
                // IAppPay or a "9000" Alipay result.
                Log.d("ReYunSdkUtil","paymentSuccess,rmb:"+rmb/100+", transId:"+transId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void exitSdk(String appKey){
        Log.d("ReYunSdkUtil","exitSdk,appKey:"+appKey);
        // Uses the same app-key check as the other hooks.
        if(!TextUtils.isEmpty(appKey) && TextUtils.equals(mAppkey,appKey)){
        }
    }
}
