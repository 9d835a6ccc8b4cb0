package com.dorrivan.gamecenter.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.dorrivan.gamecenter.sdk.activity.H5PaySelectActivity;
import com.dorrivan.gamecenter.sdk.activity.H5WebActivity;
import com.dorrivan.gamecenter.sdk.listener.DybSdkUserListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.pay.DybSdkPayListener;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.test.sdk.R;
import com.iapppay.sdk.main.IAppPay;
import com.ijunhai.sdk.common.util.Security;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** executePay on every pay way, the two pay screens, the pay return. */
public class PayTest extends SdkTestBase {
    /**
     * One entry per pay callback.
     */
    private final List<String> results = new ArrayList<>();
    private final DybSdkPayListener listener = new DybSdkPayListener() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add(code + " " + msg);
        }
    };

    /** Init, log player1 in through the login dialog, choose the pay way. */
    private void loggedIn(int payWay) {
        init();
        List<Long> ids = new ArrayList<>();
        // Only collects uins, to tell when the login has finished.
        DybSdkUserListener userListener = (uin, sessionId, first) -> ids.add(uin);
        sdkCall(() -> DybSdkMatrix.executeLogin(activity, userListener, DybSdkMatrix.DIALOG_LOGIN));
        ((EditText) dialog("userLoginDlg").getView().findViewById(R.id.et_input_name)).setText("player1");
        ((EditText) dialog("userLoginDlg").getView().findViewById(R.id.et_input_password)).setText("pass1");
        click("userLoginDlg", R.id.dyb_login);
        waitFor(() -> ids.size() == 1);
        DybCommonInfo.getCommonInfo().setPay_way(payWay);
    }

    private void pay() {
        // The 600 reappears as rmb=600 in the H5 order URL checked below.
        sdkCall(() -> DybSdkMatrix.executePay(activity, 6, 600, "cp1", 1700000000, "cb", "http://game.example/notify", "s1", "r1", listener));
    }

    private String fetch(String url) {
        String[] body = new String[1];
        // request blocks, so it runs on its own thread while waitFor keeps idling the main looper;
        // the one-element array carries the body out of the lambda.
        Thread thread = new Thread(() -> body[0] = SdkHttpTask.request(url, null));
        thread.start();
        // Once the thread ends, body[0] holds the reply, or null if the request failed.
        waitFor(() -> !thread.isAlive());
        return body[0];
    }

    @Test
    public void iapppayAnswersUnpaidByDefault() {
        loggedIn(0);
        pay();

        waitFor(() -> results.size() == 1);
        // By default the IAppPay library reports cancel, and the listener receives 10000 plus
        // IAppPay's cancel code with a cancel message.
        assertEquals((10000 + IAppPay.PAY_CANCEL) + " 用户取消支付", results.get(0));
    }

    @Test
    public void iapppayPassesOnlyAResultSignedForTheOrderKey() {
        loggedIn(0);
        try {
            // A result signed with the platform key is accepted and leads to success, a success
            // toast and a cost feedback.
            IAppPay.payWithKey(server.platformKey);
            pay();
            waitFor(() -> results.size() == 1);
            assertEquals("success", results.get(0));
            assertTrue(ShadowToast.showedToast("支付成功"));
            waitForFeedback("MOBILEAPP_COST");

            IAppPay.payWithKey("another key");
            pay();
            waitFor(() -> results.size() == 2);
            // A result signed with any other key fails, with a code starting at 10000.
            assertTrue(results.get(1).startsWith("10000 "));
        } finally {
            // Reset in finally, so later tests get the default unpaid answer again.
            IAppPay.payWithKey(null);
        }
    }

    @Test
    public void orderForAClosedPayWayFails() {
        loggedIn(0);
        // With no pay ways open, the server refuses the order, and its message comes back with
        // code 1.
        server.payWays.clear();
        pay();

        waitFor(() -> results.size() == 1);
        assertEquals("1 该支付方式暂未开放", results.get(0));
    }

    @Test
    public void alipayCancelledByDefault() {
        loggedIn(4);
        pay();

        // PayTask's default status gives the cancel toast.
        waitForToast("支付取消");
    }

    @Test
    public void alipayStatusDecidesSuccessOrFailure() {
        loggedIn(4);
        try {
            // Status 9000 leads to success and a cost feedback; 4000 below leads to the failure
            // toast.
            PayTask.setResultStatus("9000");
            pay();
            waitForToast("支付成功");
            waitForFeedback("MOBILEAPP_COST");

            PayTask.setResultStatus("4000");
            pay();
            waitForToast("支付失败");
        } finally {
            // Restored in finally, so later tests see status 6001 again.
            PayTask.setResultStatus("6001");
        }
    }

    private H5WebActivity openedWebActivity() {
        // getNextStartedActivity consumes the intent, and the activity is built from it so its
        // extras drive setup.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5WebActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(H5WebActivity.class, intent).setup().get();
    }

    @Test
    public void h5PageLoadsTheSignedOrderAndBackFinishes() {
        loggedIn(1);
        pay();
        H5WebActivity web = openedWebActivity();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();

        // The order URL carries the app id, time, amount and pay ways (%2C is an encoded comma),
        // followed by the sign.
        assertTrue(url.startsWith(SdkHttpTask.H5Host + "?app_id=dyb1001&time="));
        assertTrue(url.contains("&rmb=600&") && url.contains("&pay_way=2%2C3&sign="));
        // The test server answers that exact URL with a page holding a WeChat pay link.
        assertTrue(fetch(url).contains("weixin://wap/pay?order_id="));
        web.findViewById(R.id.img_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void h5LinksOpenInstalledAppsOrTip() {
        loggedIn(1);
        pay();
        H5WebActivity web = openedWebActivity();
        WebView webView = web.findViewById(R.id.web_view);
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returns true, meaning the link is handled, even with WeChat missing; it only shows a
        // tip.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?order_id=1"));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?order_id=1"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        // Neither missing app caused an activity start.
        assertEquals(null, shadowOf(web).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(web.getPackageManager()).installPackage(wechat);
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?order_id=1");
        // Once WeChat is installed, the link starts an activity with the URL as its data.
        assertEquals(Uri.parse("weixin://wap/pay?order_id=1"), shadowOf(web).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(webView, "mqqapi://pay?order_id=1");
        // An mqqapi link starts an activity with no install check here.
        assertEquals(Uri.parse("mqqapi://pay?order_id=1"), shadowOf(web).getNextStartedActivity().getData());
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example/cashier"));
    }

    @Test
    public void iapH5AsksTheServerAndLoadsThePayUrl() throws Exception {
        loggedIn(3);
        pay();
        // peek leaves the intent in place for openedWebActivity to take.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("h5", false));
        assertEquals("MOBILEAPP_COST", new JSONObject(intent.getStringExtra("trackData")).getString("conv_type"));
        H5WebActivity web = openedWebActivity();
        WebView webView = web.findViewById(R.id.web_view);

        // In this mode the back button is hidden.
        assertEquals(View.GONE, web.findViewById(R.id.img_back).getVisibility());
        // The pay URL comes from an asynchronous server call, so the test waits for it to load.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String payUrl = shadowOf(webView).getLastLoadedUrl();
        // The URL points at the test server's sdk_h5_pay.php with an order id.
        assertTrue(payUrl.startsWith(System.getProperty("dyb.sdk.host") + "/sdk_h5_pay.php?order_id="));
        assertTrue(fetch(payUrl).contains("alipays://platformapi/startApp?order_id="));
    }

    @Test
    public void iapH5ToastsAClosedPayWayOrABadReply() {
        loggedIn(3);
        server.payWays.clear();
        pay();
        openedWebActivity();
        // A closed pay way shows the server's message as a toast.
        waitForToast("该支付方式暂未开放");

        // Repoints the static endpoint at a path the server does not serve, so the request fails
        // and the generic failure toast appears.
        SdkHttpTask.IAPH5Host = System.getProperty("dyb.sdk.host") + "/missing";
        pay();
        openedWebActivity();
        waitForToast("网络请求失败，请稍后再试");
    }

    @Test
    public void h5SelectOpensTheBrowserOnTheSignedOrder() {
        loggedIn(2);
        pay();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5PaySelectActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<H5PaySelectActivity> controller = Robolectric.buildActivity(H5PaySelectActivity.class, intent).setup();
        H5PaySelectActivity select = controller.get();

        select.findViewById(R.id.btn_dyb_ali).performClick();
        String url = shadowOf(select).getNextStartedActivity().getDataString();
        // This URL uses the release host, so the test only inspects it; the same query is then
        // replayed against the test server.
        assertTrue(url.startsWith("https://sdk1.h5pay.example/sdk_h5_orders.php?app_id=dyb1001&time="));
        // The regex pulls out the sign value, so endsWith checks that pay_way, sign and url_scheme
        // come last, in that order.
        assertTrue(url.endsWith("&pay_way=2%2C3&sign=" + url.replaceAll(".*&sign=(\\w+)&.*", "$1") + "&url_scheme=dyb://pay"));
        String query = url.substring(url.indexOf('?'));
        assertTrue(fetch(System.getProperty("dyb.sdk.host") + "/sdk_h5_pay.php" + query).contains("weixin://wap/pay"));

        // Pausing, stopping and restarting acts as a return from the browser, after which the
        // activity asks the player to confirm the result.
        controller.pause().stop().restart();
        assertEquals("请确认支付结果", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        select.findViewById(R.id.ib_cancel).performClick();
        // Cancel closes the select screen.
        assertTrue(select.isFinishing());
    }

    @Test
    public void h5SelectWechatNeedsWechat() {
        loggedIn(2);
        pay();
        H5PaySelectActivity select = Robolectric.buildActivity(H5PaySelectActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        select.findViewById(R.id.btn_dyb_wx).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat the button only shows a tip and starts nothing.
        assertEquals(null, shadowOf(select).getNextStartedActivity());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(select.getPackageManager()).installPackage(wechat);
        select.findViewById(R.id.btn_dyb_wx).performClick();
        // After WeChat is installed, the same button opens the order URL, which ends with
        // url_scheme.
        assertTrue(shadowOf(select).getNextStartedActivity().getDataString().endsWith("&url_scheme=dyb://pay"));
    }

    /** The game's activity as the H5 pay page reopens it. */
    private Activity returnedWith(String status, String sign) throws Exception {
        // query holds the URL-encoded pairs, and text holds the same pairs unencoded in key order;
        // e.g. status 1 gives text "...&status=1&time=1700000000".
        String query = "info=" + URLEncoder.encode("支付完成", "UTF-8") + "&order_amount=600&order_id=9001&status=" + status + "&time=1700000000";
        String text = "info=支付完成&order_amount=600&order_id=9001&status=" + status + "&time=1700000000";
        // The default sign is MD5 of text plus the app key that was given to the server; a
        // non-null sign replaces it.
        if (sign == null) sign = Security.generateMD5String(text + "dybkey1001");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dyb://pay?" + query + "&sign=" + sign));
        Activity game = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Initialises the SDK on the activity that the return intent launched, before the test
        // calls onStart.
        DybSdkMatrix.init(game, 0);
        return game;
    }

    @Test
    public void payReturnWithAPaidStatusSucceeds() throws Exception {
        loggedIn(2);
        returnedWith("1", null);
        DybSdkMatrix.onStart(listener);

        // No wait is needed because onStart reported before returning; only the feedback is
        // asynchronous.
        assertEquals("success", results.get(0));
        waitForFeedback("MOBILEAPP_COST");
    }

    @Test
    public void payReturnChecksTheSignThenTheStatus() throws Exception {
        loggedIn(2);
        returnedWith("1", "0123456789abcdef0123456789abcdef");
        // A wrong sign fails with the sign error even though the status is paid.
        DybSdkMatrix.onStart(listener);
        returnedWith("0", null);
        // A correct sign with status 0 fails as unfinished.
        DybSdkMatrix.onStart(listener);

        assertEquals("1 支付签名错误", results.get(0));
        assertEquals("1 支付未完成", results.get(1));
    }
}
