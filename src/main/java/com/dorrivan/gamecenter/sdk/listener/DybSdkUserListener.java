/*
 * Login result shape: user id, session and first-login flag.
 */
package com.dorrivan.gamecenter.sdk.listener;

/**
 * 登录结果回调
 */
public interface DybSdkUserListener {
    void onSuccess(long uin, String sessionId, boolean isFirstLoginToday);
}
