/*
 * Adapts one game channel's SDK (DybSdkMatrix) to the SingleSDK contract and reports results
 * through the IDispatcherCb given to each call. Init and login hand work to the SDK, and the SDK's
 * user callback is turned into a login JSON built with mChannelId. Logout and exit answer with
 * fixed status codes. Buying is a two-step chain: a signed POST to the extra-info URL must return
 * a good_id before the SDK pay call is made, and the pay listener's result is what finally reaches
 * the callback. The channel ids and the SdkInfo singleton supply the values used in signing.
 */
package prj.chameleon.diyibo;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.ijunhai.sdk.common.util.Log;
import com.ijunhai.sdk.common.util.PostParamUtil;
import com.ijunhai.sdk.common.util.SdkInfo;
import com.ijunhai.sdk.common.util.Security;
import com.ijunhai.sdk.common.util.TimeUtil;
import com.ijunhai.sdk.common.util.UrlInfo;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.AsyncHttpClientInstance;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

/**
 *第一波渠道接口
 */
public class DiyiboChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    /**
     * Initializes the SDK with a fixed second argument of 0 and reports code 0 at once, without
     * waiting for any SDK callback, so the dispatcher treats init as finished as soon as this
     * returns.
     */
    @Override
    public void init(Activity activity, boolean isDebug, final IDispatcherCb cb) {
        Log.d("diyibo init");
        DybSdkMatrix.init(activity, 0);
        cb.onFinished(0, null);
    }

    /**
     * Calls super.login first so the base class holds the listener, then opens the SDK login flow;
     * only the SDK's success path reaches cb here.
     */
    @Override
    public void login(Activity activity, final IDispatcherCb cb, final IAccountActionListener accountActionListener) {
        Log.d("diyibo login");
        super.login(activity, cb, accountActionListener);
        DybSdkMatrix.executeLogin(activity, new DybSdkUserListener() {
            @Override
            public void onSuccess(long uin, String sessionId, boolean isFirstLoginToday) {


                UserInfo userInfo = new UserInfo();
                // The numeric uin becomes the uid as decimal text, e.g. 12345 gives "12345"; the
                // session id is passed on unchanged.
                userInfo.uid = uin + "";
                userInfo.name = "name";//用户的名字固定为"name"
                userInfo.sessionID = sessionId;
                // The response carries this channel's id, plus false and an empty string for the
                // last two fields; cb gets code 0 with this JSON.
                JSONObject jsonObject = JsonMaker.makeLoginResponse(userInfo.uid,userInfo.name, userInfo.sessionID, mChannelId, false,"");
                cb.onFinished(0, jsonObject);
                Log.d("userInfo = " + userInfo);
            }
        });

    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        // Logout never calls the SDK; it just reports code 22 with no data.
        Log.d("diyibo logout");
        cb.onFinished(22,null);
    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {

    }

    @Override
    public void buy(final Activity activity, final String orderId, String roleId, final String roleName, final String serverId, final String productName, String productID, String payInfo, int productCount, final int realPayMoney, final String notifyUrl, IDispatcherCb cb) {
        // The result codes are 0 after SDK pay success and 11 after a failure at either step.
        Log.d("diyibo pay");
        // An indeterminate dialog that the user cannot cancel blocks input until the HTTP response
        // arrives; each response handler dismisses it first.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "请稍候……", true, false);
        // Seconds since the epoch; the same value is sent as time and built into the signature, so
        // both must come from this one variable.
        final String time = String.valueOf(TimeUtil.unixTime());

        // Keys are joined in a fixed alphabetical order, and pay_sign is included even though it
        // is never sent as a param; changing the order or any value changes the MD5.
        String logParams = "channel_id=" + mChannelId
                + "&game_channel_id=" + mGameChannelId
                + "&game_id=" + SdkInfo.getInstance().getGameId()
                + "&order_sn=" + orderId
                + "&pay_sign=" + SdkInfo.getInstance().getPaySign()
                + "&time=" + time;

        String sign = Security.generateMD5String(logParams);
        // Extra info goes out as one URL-encoded JSON string under extra_info, not as separate
        // params, and it is not part of the signature.
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("real_pay_money", realPayMoney);
        extraInfo.put("product_name", productName);

        RequestParams params = new RequestParams();
        params.put("game_id", SdkInfo.getInstance().getGameId());
        params.put("channel_id", mChannelId);
        params.put("game_channel_id", mGameChannelId);
        params.put("order_sn", orderId);
        params.put("time", time);
        params.put("extra_info", PostParamUtil.mapJsonURLEncodeString(extraInfo));
        params.put("sign", sign);
        Log.d("params:\n" + params);

        AsyncHttpClientInstance.post(UrlInfo.getExtraInfoUrl(),
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        progressDialog.dismiss();
                        try {
                            // Any ret other than 1 ends with code 11, and so does a missing ret,
                            // since getInt then throws and the catch reports 11.
                            if (response.getInt("ret") != 1) {
                                Log.e("getExtraInfo fail. response json=" + response);
                                cb.onFinished(11,null);
                            } else {
                                Log.e("getExtraInfo success. response json=" + response);
                                // good_id is read as text and parsed to an int, because executePay
                                // takes a numeric product id.
                                String productID= response.getJSONObject("content").getString("good_id");

                                    // orderId is passed twice. The timestamp here is taken fresh,
                                    // in whole seconds cast to int, rather than reusing time from
                                    // the signature; e.g. 5000 ms gives 5.
                                    DybSdkMatrix.executePay(activity, Integer.parseInt(productID), realPayMoney, orderId, (int) (System.currentTimeMillis() / 1000L), orderId, notifyUrl, serverId, roleName, new DybSdkPayListener() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("diyibo pay success");
                                            cb.onFinished(0, null);
                                        }

                                        @Override
                                        public void onFailed(int code, String msg) {
                                            Log.d("diyibo pay onFailed, code = " + code + " , msg = " + msg);
                                            cb.onFinished(11,null);
                                        }
                                    });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cb.onFinished(11,null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Both failure overloads end here, so the dialog is dismissed and code 11
                        // is reported once per failed request.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        progressDialog.dismiss();
                        Log.e("getExtraInfo fail. response String=" + responseString + "\nthrowable=" + throwable.getMessage());
                        cb.onFinished(11,null);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A JSON error body is turned into text, with a null body becoming "null",
                        // and routed through the string overload so failure handling lives in one
                        // place.
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                });


    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        Log.d("diyibo exit");
        // cb is called only when the SDK's exit callback fires. It gets code 25 with a JSON
        // holding msg, content 32 and an empty extra.
        DybSdkMatrix.executeExit(activity, new DybSdkExitListener() {
            @Override
            public void exit() {
                Log.d("退出成功");
                try {
                    JSONObject cbJSon = new JSONObject();
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                    cb.onFinished(25, cbJSon);
                } catch (JSONException e) {
                    // The catch only logs, so if building the JSON failed, cb would never be
                    // called.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Both lifecycle hooks only forward to the base class; the SDK itself gets no resume or stop
     * call here.
     */
    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        super.onResume(activity, cb);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }
}
