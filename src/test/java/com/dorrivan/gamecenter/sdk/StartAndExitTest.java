/*
 * Robolectric tests that drive the SDK entry point DybSdkMatrix and its ad-feedback classes. They
 * check the toasts, the DybCommonInfo that init fills, the dialogs found by tag, and the conv_type
 * values that the in-process server kept. The activity, the server and the helpers init, sdkCall,
 * click, dialog, waitFor and waitForFeedback all come from SdkTestBase. Feedback reaches the
 * server after the SDK call returns, so those checks wait on the server instead of reading it at
 * once.
 */
package com.dorrivan.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.DybAdFeedbackTask;
import com.dorrivan.gamecenter.sdk.pay.DybAdUtils;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.test.sdk.R;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** App start, SDK init with its activation feedback, ad feedback, exit; pay before a login. */
public class StartAndExitTest extends SdkTestBase {

    @Test
    public void appStartInitialisesBuglyWithTheSdkAppId() {
        // No init is called in this test, so Bugly must already hold this id by the time the test
        // method starts.
        assertEquals("dyb_sdk", CrashReport.getAppID());
    }

    @Test
    public void initReadsTheManifestAndSendsTheActivationFeedback() {
        // The device id goes on the TelephonyManager shadow before init, so init can read it and
        // copy it into DybCommonInfo.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        DybSdkMatrix.init(activity, 2);

        assertTrue(ShadowToast.showedToast("当前是测试模式，发布请切换为正式模式"));
        DybCommonInfo info = DybCommonInfo.getCommonInfo();
        // These values come from the test manifest's meta-data; the meta-data test below shows
        // init stops without it.
        assertEquals("dyb1001", info.getAppId());
        assertEquals(0, info.getPay_way());
        assertEquals(1, info.getPay_way_iap_pay());
        assertEquals("adkey1001", info.getAdAppKey());
        assertEquals("860000000000001", info.getDeviceId());
        waitForFeedback("MOBILEAPP_ACTIVITE");
    }

    @Test
    public void initWithoutTheRightToReadTheDeviceIdUsesTheAndroidId() {
        // Sets an ANDROID_ID and takes away the phone-state permission, so init cannot read the
        // telephony id and must use the Android id instead.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        init();

        assertEquals("a1b2c3d4", DybCommonInfo.getCommonInfo().getDeviceId());
        waitForFeedback("MOBILEAPP_ACTIVITE");
    }

    @Test
    public void initWithoutTheManifestMetaDataStopsWithATip() throws Exception {
        // Clears the meta-data on the shadow package manager's mutable package info, so init finds
        // no manifest configuration.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        app.applicationInfo.metaData = null;
        // Destroys the SDK first, so the null activity checked below comes from this failed init
        // and not from an earlier one.
        DybSdkMatrix.destroy();

        DybSdkMatrix.init(activity, 0);

        assertEquals("SDK初始化：AndroidManifest 配置错误", ShadowToast.getTextOfLatestToast());
        assertNull(DybSdkMatrix.getActivty());
        // waitFor must give false, meaning the server got no feedback at all during the 1000 wait.
        assertFalse(waitFor(() -> !server.feedbacks.isEmpty(), 1000));
    }

    @Test
    public void feedbackSignIsTheSortedFieldsWithTheAdAppKey() {
        // Sixteen fields; sortKey orders them by field name and keeps empty values, so the key
        // string begins
        // "ad_id=3&app_name=com.dorrivan.test.sdk&app_type=android&carrier=&conv_type=".
        String[] fields = {"g1001", "com.dorrivan.test.sdk", "MOBILEAPP_LOGIN", "android", "d1", "", "", "15", "1x2",
                "brand", "model", "", "wifi", "10.0.0.2", "1700000000", "3"};
        String keyStr = DybAdUtils.sortKey(fields);
        assertTrue(keyStr.startsWith("ad_id=3&app_name=com.dorrivan.test.sdk&app_type=android&carrier=&conv_type="));

        // The task's array differs from sortKey's: index 15 holds the sign and index 16 holds the
        // ad id "3".
        String[] sent = new String[17];
        System.arraycopy(fields, 0, sent, 0, 15);
        sent[16] = "3";
        init();
        // The same fields are sent twice, first signed with a wrong key and then with the ad key
        // that init reads from the manifest; the server's MD5 check should keep only the second.
        sent[15] = DybAdUtils.encodeByMD5(keyStr + "wrong key");
        new DybAdFeedbackTask().execute(sent);
        sent[15] = DybAdUtils.encodeByMD5(keyStr + "adkey1001");
        new DybAdFeedbackTask().execute(sent);

        // The tasks run in turn: once the right one is in, the wrong one was refused.
        waitForFeedback("MOBILEAPP_LOGIN");
        // Exactly one login feedback means the wrongly signed one was refused and not counted
        // twice.
        assertEquals(1, server.feedbacks.stream().filter("MOBILEAPP_LOGIN"::equals).count());
    }

    @Test
    public void payFeedbackJsonNeedsALogin() throws Exception {
        init();
        // Before any login, the pay feedback gives an empty string instead of JSON.
        assertEquals("", AdAction.onFeedbackPayToSdkServer(activity, "600", AdAction.I_PAY, "s1", "r1", "o1"));

        AdAction.onFeedbackLogin(activity, "10001");
        JSONObject json = new JSONObject(AdAction.onFeedbackPayToSdkServer(activity, "600", AdAction.I_PAY, "s1", "r1", "o1"));

        assertEquals("MOBILEAPP_COST", json.getString("conv_type"));
        assertEquals("10001", json.getString("user_id"));
        assertEquals("600", json.getString("rmb"));
        // The test waits for the login feedback, not for a cost one.
        waitForFeedback("MOBILEAPP_LOGIN");
    }

    @Test
    public void payBeforeALoginTips() {
        init();
        AtomicInteger answers = new AtomicInteger();
        // The listener counts both success and failure, so the zero below shows that pay answered
        // neither way.
        sdkCall(() -> DybSdkMatrix.executePay(activity, 6, 600, "cp1", 1700000000, "", "", "s1", "r1", new DybSdkPayListener() {
            @Override
            public void onSuccess() {
                answers.incrementAndGet();
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.incrementAndGet();
            }
        }));

        assertEquals("SDK支付错误：尚未登录SDK", ShadowToast.getTextOfLatestToast());
        // No activity started, so pay stopped at the toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, answers.get());
    }

    @Test
    public void exitSendsTheFeedbackThenCallsTheGame() {
        AtomicInteger exits = new AtomicInteger();
        init();
        sdkCall(() -> DybSdkMatrix.executeExit(activity, exits::incrementAndGet));

        // Presses the exit button in the dialog tagged userExitGameDlg; the game's callback, the
        // exit feedback and the closed dialog are all checked after.
        click("userExitGameDlg", R.id.dyb_exit_game);

        assertEquals(1, exits.get());
        waitForFeedback("MOBILEAPP_EXIT");
        assertTrue(dialog("userExitGameDlg") == null);
    }

    @Test
    public void continueClosesTheExitDialogAndBeforeInitNothingShows() {
        AtomicInteger exits = new AtomicInteger();
        init();
        sdkCall(() -> DybSdkMatrix.executeExit(activity, exits::incrementAndGet));
        // The continue button closes the dialog, and the zero count checked at the end shows the
        // game's exit callback never ran.
        click("userExitGameDlg", R.id.layout_start_game);
        assertNull(dialog("userExitGameDlg"));

        // After destroy, executeExit shows no dialog and calls nothing. The final check also
        // proves that neither exit attempt sent MOBILEAPP_EXIT.
        DybSdkMatrix.destroy();
        Activity other = activity;
        sdkCall(() -> DybSdkMatrix.executeExit(other, exits::incrementAndGet));

        assertNull(dialog("userExitGameDlg"));
        assertEquals(0, exits.get());
        assertFalse(server.feedbacks.stream().anyMatch(c -> c.trim().equals("MOBILEAPP_EXIT")));
    }
}
