/*
 * Calls BuglySdkUti.initSdk with the base context once per process, when the application is
 * created and before any activity starts.
 */
package com.dorrivan.gamecenter.sdk.application;

import android.app.Application;

import com.dorrivan.gamecenter.sdk.utils.BuglySdkUti;

public class DybApplication extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
        BuglySdkUti.initSdk(getBaseContext());
    }
}
