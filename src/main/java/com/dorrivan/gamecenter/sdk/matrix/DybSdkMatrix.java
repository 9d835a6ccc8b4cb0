/*
 * Static entry point that a game calls to initialize, log in, pay and exit; all state lives in
 * static fields shared by every caller. init reads the manifest meta-data into the DybCommonInfo
 * singleton and, only on success, records the activity that login and exit require.
 * onUserLoginSuccess stores the user that executePay requires, and executePay stores the server
 * and role that onStart later reports. Login, pay and exit share one time_last, so of any two such
 * calls less than REQUEST_INTERVAL apart the second is dropped silently.
 */
package com.dorrivan.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.newdlg.NewUserLoginDlg;
import com.dorrivan.gamecenter.sdk.newdlg.SignInDlg;
import com.dorrivan.gamecenter.sdk.newdlg.UserSwitchLoginDlg;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.pay.ReYunSdkUtil;
import com.dorrivan.gamecenter.sdk.payment.DybPayInstance;
import com.dorrivan.gamecenter.sdk.userdlg.UserExitGameDlg;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DataUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.util.TreeMap;

public class DybSdkMatrix {
    public static final int DIALOG_LOGIN = 1;

    private static Activity _activity = null;
    private static DybSdkUserListener _userListener = null;
    /**
     * Set only by onUserLoginSuccess; executePay refuses to run while it is null.
     */
    private static DybUserInfo _userInfo = null;

    private static final long REQUEST_INTERVAL = 2000; // 2000ms
    /**
     * E.g. a login at 10000 followed by a pay at 11500 gives 1500 < 2000, so the pay returns
     * without any callback.
     */
    private static long time_last = 0;

    private static String mServerId, mRole;

    public static void init(Activity mainActivity, int DebugMode) {
        if (mainActivity == null) return;

        // On a first call _activity is still null, so this is skipped; initSetInfo assigns it at
        // its end, and only when reading the meta-data succeeded.
        if (_activity != null) {
            _activity = mainActivity;
        }

        // After a failed first call _activity stays null, so later executeLogin and executeExit
        // calls stop at their not-initialized check.
        if (!initSetInfo(mainActivity)) {
            SdkUtil.tip(mainActivity, "SDK初始化：AndroidManifest 配置错误");
            return;
        }

        // DebugMode 2 shows a toast, 1 only logs, and any other value, such as 0, shows nothing;
        // the same value goes on to SdkHttpTask and SdkUtil below.
        if (DebugMode == 2) {
            Toast.makeText(mainActivity, "当前是测试模式，发布请切换为正式模式", Toast.LENGTH_LONG).show();
        } else if (DebugMode == 1) {
            Log.d("Matrix", "当前debugMode模式为1，发布请切换为0");
        }
        ResourceUtil.init(mainActivity);
        //初始化数据管理类
        DataUtil.init();
        //初始化解析类
        ParseUtil.init();
        //初始化WEBhttps设置
        SdkHttpTask.initWebHttps(DebugMode);
        //SdkUtil初始化
        SdkUtil.init(DebugMode);
        //初始化退出弹框配置
        UserExitGameDlg.initConfInfo();

        // These calls read keys that initSetInfo has just stored in DybCommonInfo, so they must
        // stay after it.
        ReYunSdkUtil.init(mainActivity, DybCommonInfo.getCommonInfo().getReyunSdkAppKey(), DybCommonInfo.getCommonInfo().getReyunSdkChannelId());

        //入口监测成功上报
        AdAction.onFeedbackActive(mainActivity, DybCommonInfo.getCommonInfo().getAdGameId(), DybCommonInfo.getCommonInfo().getAdAppKey());
    }

    public static void onStart(DybSdkPayListener listener) {
        Log.d("DybSdkMatrix", "onStart");
        try {
            // Reads query parameters from the intent that launched the current activity; with no
            // data, or before init, a NullPointerException is thrown and only printed, so the
            // listener gets no callback.
            Uri uri = DybSdkMatrix.getActivty().getIntent().getData();
            Log.d("DybSdkMatrix", "uri=" + uri.toString());
            String order_id = uri.getQueryParameter("order_id");
            String order_amount = uri.getQueryParameter("order_amount");
            String time = uri.getQueryParameter("time");
            String sign = uri.getQueryParameter("sign");
            String status = uri.getQueryParameter("status");
            String info = uri.getQueryParameter("info");
            // TreeMap keeps keys sorted, so signKeySort receives them as info, order_amount,
            // order_id, status, time in any insertion order; a missing parameter is stored as a
            // null value.
            TreeMap<String, String> param = new TreeMap<>();
            param.put("status", status);
            param.put("order_id", order_id);
            param.put("order_amount", order_amount);
            param.put("time", time);
            param.put("info", info);
            // The signature is checked before status; after it, status "0" fails, "1" succeeds,
            // and any other value produces no callback.
            if (!TextUtils.equals(sign, SdkUtil.signKeySort(param))) {
                listener.onFailed(1, "支付签名错误");
            } else if (TextUtils.equals(status, "0")) {
                listener.onFailed(1, "支付未完成");
            } else if (TextUtils.equals(status, "1")) {
                // Uses the server id and role stored by the last executePay; they are null if it
                // never ran in this process.
                AdAction.onFeedbackPay(getActivty(), order_amount, "alipay", mServerId, mRole, order_id);
                listener.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Activity getActivty() {
        return _activity;
    }

    public static void destroy() {
        // After this, login and exit calls are refused until init runs again.
        _activity = null;
    }

    public static void executeLogin(Activity mainActivity, DybSdkUserListener listener) {
        long time_now = DataUtil.getTimeNow();
        // time_last is updated before the argument checks below, so even a call rejected for a
        // null listener starts a new throttle window.
        if ((time_now - time_last) < REQUEST_INTERVAL) return;
        time_last = time_now;

        if ((mainActivity == null) || (listener == null)) {
            return;
        }

        if (_activity == null) {
            SdkUtil.tip(mainActivity, "SDK登录错误：尚未初始化SDK");
            return;
        }

        _userListener = listener;
        _activity = mainActivity;

        //初始化数据管理类
        DataUtil.init();

        // Reads the name and password at index 0; an empty name opens the account-switch dialog,
        // otherwise SignInDlg receives both in its arguments.
        String name = DataUtil.getUserName(0);
        String pwd = DataUtil.getUserPwd(0);

        if (TextUtils.isEmpty(name)) {
            FragmentManagerDlgUtils.showDialog(DybSdkMatrix.getActivty().getFragmentManager(), new UserSwitchLoginDlg(), "userSwitchLoginDlg");
        } else {
            SignInDlg dlgSignIn = new SignInDlg();
            Bundle args = new Bundle();
            args.putString("name", name);
            args.putString("pwd", pwd);
            dlgSignIn.setArguments(args);
            FragmentManagerDlgUtils.showDialog(DybSdkMatrix.getActivty().getFragmentManager(), dlgSignIn, "signInDlg");
        }
    }

    public static void executeLogin(Activity mainActivity, DybSdkUserListener listener, int login_type) {
        long time_now = DataUtil.getTimeNow();
        if ((time_now - time_last) < REQUEST_INTERVAL) return;
        time_last = time_now;

        if ((mainActivity == null) || (listener == null)) return;

        if (_activity == null) {
            SdkUtil.tip(mainActivity, "SDK登录错误：尚未初始化SDK");
            return;
        }

        _userListener = listener;
        _activity = mainActivity;

        // Any login_type other than DIALOG_LOGIN shows nothing, yet the listener and activity
        // above have already been replaced.
        switch (login_type) {
            case DIALOG_LOGIN:
                FragmentManagerDlgUtils.showDialog(DybSdkMatrix.getActivty().getFragmentManager(), new NewUserLoginDlg(), "userLoginDlg");
                break;
            default:
                break;
        }
    }

    public static void executePay(
            Activity mainActivity,
            int waresid,
            int rmb,
            String cporderid,
            int game_create_time,
            String gameCallBackInfo,
            String game_notify,
            String server_id,
            String role,
            DybSdkPayListener listener) {
        long time_now = DataUtil.getTimeNow();
        if ((time_now - time_last) < REQUEST_INTERVAL) return;
        time_last = time_now;

        // do-while(false) acts as a block that break can leave; each failed check ends the call
        // without calling the listener.
        do {
            if ((mainActivity == null) || (listener == null)) break;

            if (_userInfo == null) {
                SdkUtil.tip(mainActivity, "SDK支付错误：尚未登录SDK");
                break;
            }
            Log.d("executePay", "rmb:" + rmb);
            mServerId = server_id;
            mRole = role;
            // The account name comes from the logged-in user, not from the caller.
            DybPayInstance.execute(waresid, rmb, cporderid, _userInfo.getName(), game_create_time, gameCallBackInfo, game_notify, server_id, role, listener);
            return;
        } while (false);
    }

    public static void executeExit(Activity mainActivity, DybSdkExitListener listener) {
        long time_now = DataUtil.getTimeNow();
        if ((time_now - time_last) < REQUEST_INTERVAL) return;
        time_last = time_now;

        // Requires a prior successful init; the listener is passed on with no null check.
        if (_activity == null || mainActivity == null) return;
        _activity = mainActivity;

        UserExitGameDlg.showExitGameDlg(listener);
    }

    public static void onUserLoginSuccess(DybUserInfo info) {
        // Without the flag the login counts as a first login, so the register events are sent.
        onUserLoginSuccess(info, true);
    }

    public static void onUserLoginSuccess(DybUserInfo info, boolean isFirstLogin) {
        if (isFirstLogin) {
            ReYunSdkUtil.setRegisterSuccess(String.valueOf(info.getId()), DybCommonInfo.getCommonInfo().getAdAppKey());
            AdAction.onFeedbackRegister(getActivty(), String.valueOf(info.getId()));
        } else {
            ReYunSdkUtil.setLoginSuccess(String.valueOf(info.getId()), DybCommonInfo.getCommonInfo().getAdAppKey());
            AdAction.onFeedbackLogin(getActivty(), String.valueOf(info.getId()));
        }
        // _userListener is the one set by the latest executeLogin; it runs before _userInfo is
        // assigned below, so a pay call made inside onSuccess still sees the previous user, or
        // none on the first login.
        _userListener.onSuccess(info.getId(), info.getTokens(), isFirstLogin);

        DataUtil.destroy();

        _userInfo = info;
    }

    // 读取配置参数:包括appid,appkey,channel,subchannel
    private static boolean initSetInfo(Activity mainActivity) {
        try {
            ApplicationInfo ai;
            PackageManager pm = mainActivity.getPackageManager();
            ai = pm.getApplicationInfo(mainActivity.getPackageName(), PackageManager.GET_META_DATA);
            DybCommonInfo.getCommonInfo().setAppId(ai.metaData.getString("DYB_SDK_APPID"));
            DybCommonInfo.getCommonInfo().setAppKey(ai.metaData.getString("DYB_SDK_APPKEY"));
            DybCommonInfo.getCommonInfo().setChannel(ai.metaData.getString("DYB_SDK_CHANNEL"));
            DybCommonInfo.getCommonInfo().setSubChannel(ai.metaData.getString("DYB_SDK_SUBCHANNEL"));
            // Bundle.getInt returns 0 for a missing key or a value not stored as an integer, so
            // absent pay-way keys become 0, and a missing platform falls back to 1 below.
            DybCommonInfo.getCommonInfo().setPay_way(ai.metaData.getInt("DYB_SDK_PAYWAY"));
            int pay_way_ali_pay = ai.metaData.getInt("DYB_SDK_PAYWAY_ALIPAY");
            DybCommonInfo.getCommonInfo().setPay_way_ali_pay(pay_way_ali_pay);
            int pay_way_wx_pay = ai.metaData.getInt("DYB_SDK_PAYWAY_WXPAY");
            DybCommonInfo.getCommonInfo().setPay_way_wx_pay(pay_way_wx_pay);
            int pay_way_iap_pay = ai.metaData.getInt("DYB_SDK_PAYWAY_IAP");
            DybCommonInfo.getCommonInfo().setPay_way_iap_pay(pay_way_iap_pay);
            int platform = ai.metaData.getInt("DYB_SDK_PLATFORM");
            if (platform == 0) {
                platform = 1;
            }
            DybCommonInfo.getCommonInfo().setPlatform(platform);
            DybCommonInfo.getCommonInfo().setWx_pay_app_id(ai.metaData.getString("WX_PAY_APP_ID"));
            DybCommonInfo.getCommonInfo().setReyunSdkAppKey(ai.metaData.getString("REYUN_SDK_APP_KEY"));
            DybCommonInfo.getCommonInfo().setReyunSdkChannelId(ai.metaData.getString("REYUN_SDK_CHANNEL"));
            // The ad id is read as an integer and turned into text, so a missing key gives "0".
            DybCommonInfo.getCommonInfo().setAdId(String.valueOf(ai.metaData.getInt("DYB_SDK_AD_ID")));
            DybCommonInfo.getCommonInfo().setAdGameId(ai.metaData.getString("DYB_SDK_AD_GAME_ID"));
            DybCommonInfo.getCommonInfo().setAdAppKey(ai.metaData.getString("DYB_SDK_AD_APP_KEY"));

            //得到设备ID
            TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back from DybAdUtils.getDeviceId to ANDROID_ID when blank, then to the WiFi
            // MAC when still empty; the first test treats whitespace-only as missing, the second
            // does not.
            String deviceId = DybAdUtils.getDeviceId(tm);
            if (null == deviceId || deviceId.trim().length() == 0) {
                deviceId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DybAdUtils.getWifiMac();
            }
            DybCommonInfo.getCommonInfo().setDeviceId(deviceId);

            _activity = mainActivity;
        } catch (Exception e) {
            // Any exception, such as a manifest with no meta-data leaving ai.metaData null, makes
            // init fail before _activity is set.
            Log.e("matrix", e.toString());
            return false;
        }
        return true;
    }
}
