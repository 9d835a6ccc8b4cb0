/*
 * Starts a payment according to the pay-way code in DybCommonInfo, after first building a
 * DybPayInfo from the game's order. Codes 0 and 4 set the matching pay way, place a signed order
 * with the SDK server through order, and on success start the payment from the server's reply.
 * Codes 1 to 3 instead hand the order to an H5 Activity as an Intent extra. The caller's listener
 * is kept in the inherited _listener field, and order reports its failures there with code 1.
 */
package com.dorrivan.gamecenter.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.activity.H5PaySelectActivity;
import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybPayUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.pay.ReYunSdkUtil;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按 DYB_SDK_PAYWAY 选择支付方式：0 爱贝，1 H5页面，2 H5选择，3 爱贝H5，4 支付宝
 */
public class DybPayInstance extends DybPayUtils {
    private static final String TAG = "DybPayInstance";

    public static void execute(final int waresid, final int rmb, final String cporderid, String name, int game_create_time,
                               String gameCallBackInfo, String game_notify, final String server_id, final String role,
                               DybSdkPayListener listener) {
        // Stored first, so an order started below reports to this call's listener.
        _listener = listener;
        final Activity activity = DybSdkMatrix.getActivty();
        DybCommonInfo info = DybCommonInfo.getCommonInfo();
        DybPayInfo payInfo = new DybPayInfo(waresid, rmb, cporderid, name, game_create_time, gameCallBackInfo, game_notify, server_id, role);
        // Any code outside 0 to 4 is only logged, and the listener is then never called.
        switch (info.getPay_way()) {
            case 0:
                payInfo.setPayWay(String.valueOf(info.getPay_way_iap_pay()));
                order(activity, payInfo, ReYunSdkUtil.IAP_PAY, rmb, new OrderListener() {
                    @Override
                    public void onOrder(String data) {
                        startPay(activity, data, rmb, server_id, role, cporderid);
                    }
                });
                break;
            case 1:
                // The ali and wx pay ways are sent comma-joined, e.g. 2 and 3 give "2,3".
                payInfo.setPayWay(info.getPay_way_ali_pay() + "," + info.getPay_way_wx_pay());
                activity.startActivity(new Intent(activity, H5WebActivity.class).putExtra("payInfo", payInfo));
                break;
            case 2:
                activity.startActivity(new Intent(activity, H5PaySelectActivity.class).putExtra("payInfo", payInfo));
                break;
            case 3:
                // Code 3 first reports the pay to the SDK server. The returned string travels as
                // trackData, with an h5 flag, to H5WebActivity.
                String trackData = AdAction.onFeedbackPayToSdkServer(activity, String.valueOf(rmb), AdAction.I_PAY, server_id, role, cporderid);
                activity.startActivity(new Intent(activity, H5WebActivity.class).putExtra("payInfo", payInfo)
                        .putExtra("h5", true).putExtra("trackData", trackData));
                break;
            case 4:
                payInfo.setPayWay(String.valueOf(info.getPay_way_ali_pay()));
                order(activity, payInfo, ReYunSdkUtil.ALI_PAY, rmb, new OrderListener() {
                    @Override
                    public void onOrder(String data) {
                        startAliPay(activity, data, rmb, server_id, role);
                    }
                });
                break;
            default:
                SdkUtil.log(TAG, "unknown pay way " + info.getPay_way());
                break;
        }
    }

    private interface OrderListener {
        void onOrder(String data);
    }

    // 向SDK服务端下单，成功后由 listener 调起支付
    private static void order(final Activity activity, DybPayInfo payInfo, final String paymentType, final int rmb, final OrderListener listener) {
        // Captured now, so a later execute that replaces _listener cannot redirect this order's
        // failure.
        final DybSdkPayListener payListener = _listener;
        DybCommonInfo info = DybCommonInfo.getCommonInfo();
        String time = "" + info.getTime();
        String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
        String url = SdkHttpTask.OrderHost + "?app_id=" + info.getAppId() + "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
        SdkHttpTask.doGet(activity, new SdkHttpTask(activity), new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("info");
                    // On SDK_ORDER_SUCCESS the payment start is reported, then the whole reply
                    // goes to the OrderListener. payListener is not called on this path.
                    if ("SDK_ORDER_SUCCESS".equals(result)) {
                        ReYunSdkUtil.startPayment(response, paymentType, rmb, DybCommonInfo.getCommonInfo().getReyunSdkAppKey());
                        listener.onOrder(response);
                        return;
                    }
                    // PAY_WAY_CLOSE shows the server's close_reason, or "" if it is absent; any
                    // other info value is mapped through ParseUtil. Either way the message is
                    // shown as a toast and reported with code 1.
                    String msg = "PAY_WAY_CLOSE".equals(result) ? json.optString("close_reason") : ParseUtil.getErrorMsg(activity, result);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    payListener.onFailed(1, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparsable JSON or a missing info key ends here and reports the exception
                    // text.
                    payListener.onFailed(1, e.toString());
                }
            }

            @Override
            public void onCancelled() {
                // A cancelled request also reports code 1, with the request-failure string.
                payListener.onFailed(1, activity.getString(ResourceUtil.getstring("dyb_web_request_fail")));
            }

            @Override
            public boolean onCheckResponse(String resultStr) {
                return ParseUtil.isResponseFormal(resultStr);
            }
        }, url);
    }
}
