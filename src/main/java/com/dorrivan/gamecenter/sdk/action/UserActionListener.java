/*
 * Callback pair through which UserAction reports a login or registration outcome.
 */
package com.dorrivan.gamecenter.sdk.action;

/**
 * 用户请求结果回调：成功时为结果对象，失败时为提示信息
 */
public interface UserActionListener {
    void onSuccess(Object obj);

    void onFailed(Object obj);
}
