/*
 * Payment outcome callback; DybPayInstance reports order failures through onFailed with code 1.
 */
package com.dorrivan.gamecenter.sdk.pay;

/**
 * 支付结果回调
 */
public interface DybSdkPayListener {
    void onSuccess();

    void onFailed(int code, String msg);
}
