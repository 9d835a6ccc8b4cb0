/*
 * Callback that UserExitGameDlg calls after the player confirms leaving.
 */
package com.dorrivan.gamecenter.sdk.listener;

/**
 * 退出游戏回调
 */
public interface DybSdkExitListener {
    void exit();
}
