/*
 * Holds one order's parameters in a fixed order and renders them as &name=value strings:
 * URL-encoded for the request, raw for signing. Two pay-way values are kept. One is set through
 * setPayWay; the other is the in-app one, captured from DybCommonInfo when the object is built and
 * used by the IapH5 variants.
 */
package com.dorrivan.gamecenter.sdk.payment;

import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付订单信息
 */
public class DybPayInfo implements Serializable {
    /**
     * Name/value pairs in send order. The order matters because DybPayInstance signs the raw form
     * as built.
     */
    private final String[][] fields;
    private final String iapPayWay;
    /**
     * Stays "" until setPayWay is called, which leaves a trailing "&pay_way=".
     */
    private String payWay = "";

    public DybPayInfo(int waresid, int rmb, String cporderid, String userName, int game_create_time,
                      String gameCallBackInfo, String game_notify, String server_id, String role) {
        fields = new String[][]{{"waresid", String.valueOf(waresid)}, {"rmb", String.valueOf(rmb)},
                {"cporderid", cporderid}, {"user_name", userName}, {"game_create_time", String.valueOf(game_create_time)},
                {"game_callback_info", gameCallBackInfo}, {"game_notify", game_notify}, {"server_id", server_id},
                {"role", role}};
        iapPayWay = String.valueOf(DybCommonInfo.getCommonInfo().getPay_way_iap_pay());
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    // 请求参数串 &k=v..，值经 URL 编码
    public String getPayInfoUrl() {
        return build(payWay, true);
    }

    // 签名用参数串，值不编码
    public String getPayInfoSign() {
        return build(payWay, false);
    }

    public String getPayInfoUrlForIapH5() {
        return build(iapPayWay, true);
    }

    public String getPayInfoSignForIapH5() {
        return build(iapPayWay, false);
    }

    /**
     * Null values become "", and only values are encoded, not names. Example: waresid 6 and rmb
     * 600 start "&waresid=6&rmb=600&cporderid=...", and the string ends with "&pay_way=" plus way.
     * A null way throws NullPointerException when encoded and appends "null" when raw.
     */
    private String build(String way, boolean encode) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] field : fields) {
                String value = field[1] == null ? "" : field[1];
                sb.append('&').append(field[0]).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
            sb.append("&pay_way=").append(encode ? URLEncoder.encode(way, "UTF-8") : way);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
