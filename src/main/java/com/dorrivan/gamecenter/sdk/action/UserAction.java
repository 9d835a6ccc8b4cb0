/*
 * Sends the account login and quick-register requests to the SDK server and turns the JSON reply
 * into a UserActionListener result. Both entry points build a signed GET URL with signedUrl, then
 * hand it to request, which compares the reply's info field with the expected success code. On
 * success the account name and password are saved locally, the phone-binding flag is recorded and
 * a DybUserInfo is passed on. Any other reply, or a cancelled request, becomes an onFailed
 * message.
 */
package com.dorrivan.gamecenter.sdk.action;

import android.app.Activity;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户登录、注册请求
 */
public class UserAction {
    private static final String TAG = "UserAction";

    /**
     * Login sends the typed password, and request saves that same password on success.
     */
    public static void onLoginServer(Activity activity, String name, String pwd, UserActionListener listener) {
        String url = signedUrl(SdkHttpTask.LoginHost, "user_name", name, "password", pwd);
        request(activity, url, "LOGIN_SUCCESS", pwd, listener);
    }

    // 快速开始：由服务端分配账号和密码
    public static void onQuickRegister(Activity activity, UserActionListener listener) {
        String url = signedUrl(SdkHttpTask.RegisterHost, "device_id", DybCommonInfo.getCommonInfo().getDeviceId());
        request(activity, url, "REGISTER_SUCCESS", null, listener);
    }

    /**
     * params alternate name and value, so its length must be even, and null values become "". The
     * sign string holds raw values while the query holds URL-encoded ones, both prefixed by &. For
     * example, ("user_name","a b") gives sign "&user_name=a b" and query "&user_name=a+b", and the
     * URL becomes host?app_id=..&time=..&user_name=a+b&sign=..
     */
    private static String signedUrl(String host, String... params) {
        // The same seconds value goes into both the URL and the signature, so the two agree.
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        StringBuilder sign = new StringBuilder();
        StringBuilder query = new StringBuilder();
        try {
            for (int i = 0; i < params.length; i += 2) {
                String value = params[i + 1] == null ? "" : params[i + 1];
                sign.append('&').append(params[i]).append('=').append(value);
                query.append('&').append(params[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return host + "?app_id=" + DybCommonInfo.getCommonInfo().getAppId() + "&time=" + time + query
                + "&sign=" + SdkUtil.getSignInfo(time, sign.toString());
    }

    /**
     * success is the info value that marks acceptance, e.g. LOGIN_SUCCESS. A null pwd means the
     * password is read from the reply instead.
     */
    private static void request(final Activity activity, String url, final String success, final String pwd, final UserActionListener listener) {
        SdkHttpTask.doGet(activity, new SdkHttpTask(activity), new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                SdkUtil.log(TAG, "response:" + response);
                try {
                    // A missing required key throws JSONException, which is reported below as a
                    // generic failure.
                    JSONObject json = new JSONObject(response);
                    String info = json.getString("info");
                    if (!success.equals(info)) {
                        listener.onFailed(ParseUtil.getErrorMsg(activity, info));
                        return;
                    }
                    String name = json.getString("user_name");
                    // 快速注册的密码由服务端返回
                    DataUtil.saveUser(name, pwd != null ? pwd : json.getString("password"));
                    // is_bind_mobile defaults to 0 when absent, so a reply without it counts as
                    // unbound.
                    USerUtil.setUserBind(activity, name, json.optInt("is_bind_mobile") == 1);
                    listener.onSuccess(new DybUserInfo(json.getLong("user_id"), json.getString("token"), name));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailed(ParseUtil.getErrorMsg(activity, ""));
                }
            }

            @Override
            public void onCancelled() {
                listener.onFailed(activity.getString(ResourceUtil.getstring("dyb_web_request_fail")));
            }

            @Override
            public boolean onCheckResponse(String resultStr) {
                return ParseUtil.isResponseFormal(resultStr);
            }
        }, url);
    }
}
