/*
 * Stand-in for the iapppay payment SDK (billing, not rebuilt): the pay result callback.
 */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
