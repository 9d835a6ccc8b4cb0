/*
 * Callbacks run on the main thread by SdkHttpTask: onCheckResponse vets the body first, then
 * either onResponse or onCancelled follows.
 */
package com.dorrivan.gamecenter.sdk.utils;

/**
 * 网络请求回调
 */
public interface SdkHttpListener {
    void onResponse(String response);

    void onCancelled();

    boolean onCheckResponse(String resultStr);
}
