/*
 * Abstract CountDownTimer that adds nothing; subclasses supply onTick and onFinish, and both times
 * are in milliseconds.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.os.CountDownTimer;

/**
 * 倒计时，cancel 后不再回调
 */
public abstract class MyCountDownTimer extends CountDownTimer {
    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
