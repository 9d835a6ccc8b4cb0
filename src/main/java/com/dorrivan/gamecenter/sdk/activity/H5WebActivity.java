/*
 * Shows a payment page inside a WebView in one of two modes chosen by the boolean "h5" extra. In
 * IAP H5 mode it builds a signed query with URL-encoded trackData, sends it with SdkHttpTask.doGet
 * to IAPH5Host, and loads the returned pay_url only when info is SDK_ORDER_SUCCESS. Otherwise it
 * loads the signed H5Host URL directly. MyWebViewClient keeps http and https navigation inside the
 * WebView and hands WeChat, Alipay and other schemes to toLoadInnerApp, which launches an external
 * app through a browsable VIEW intent.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.payment.DybPayInfo;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.ParseUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpListener;
import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebActivity extends Activity {
    private static final String TAG = "H5WebActivity";
    private ImageButton imgBtnBack;
    /**
     * Only onCreate writes or reads it, filled by whichever mode runs.
     */
    private String postData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getlayout("activity_h5_web"));
        imgBtnBack = findViewById(ResourceUtil.getid("img_back"));

        // final so the anonymous listener below can call loadUrl on it.
        final WebView webView = findViewById(ResourceUtil.getid("web_view"));
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        // 将图片调整到合适的大小
        webSettings.setLoadWithOverviewMode(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        MyWebViewClient webClient = new MyWebViewClient();
        // This replaces the plain WebViewClient set above, so URL interception comes from
        // MyWebViewClient.
        webView.setWebViewClient(webClient);

        Intent intent = this.getIntent();
        boolean isIapH5 = intent.getBooleanExtra("h5", false);
        SdkUtil.log(TAG, "isIapH5=" + isIapH5);
        String trackData = intent.getStringExtra("trackData");
        SdkUtil.log(TAG, "trackData=" + trackData);
        // Both branches call methods on payInfo with no null check, so the extra is required.
        DybPayInfo payInfo = (DybPayInfo) intent.getSerializableExtra("payInfo");
        String appID = DybCommonInfo.getCommonInfo().getAppId();
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        if (isIapH5) {//iaph5支付
            // In IAP mode the back button is hidden, so onWebBack cannot be reached from it.
            imgBtnBack.setVisibility(View.GONE);
            String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSignForIapH5());
            try {
                // Encoding keeps characters like & and = in trackData from splitting the query;
                // UTF-8 is always supported on Android, so the catch below is not reached in
                // practice.
                postData = "app_id=" + appID + "&time=" + time + payInfo.getPayInfoUrlForIapH5() + "&sign=" + sign + "&track_data=" + URLEncoder.encode(trackData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            final String host = SdkHttpTask.IAPH5Host + "?" + postData;
            SdkHttpTask sSdkHttpTask = new SdkHttpTask(this);
            SdkHttpTask.doGet(getApplicationContext(), sSdkHttpTask, new SdkHttpListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.e(TAG, response);
                        // info decides the outcome: PAY_WAY_CLOSE shows close_reason as a toast,
                        // SDK_ORDER_SUCCESS loads pay_url, and any other value does nothing. A
                        // missing key or a non-JSON body throws JSONException, which is only
                        // printed.
                        JSONObject jsonObject = new JSONObject(response);
                        String info = jsonObject.getString("info");
                        if (TextUtils.equals("PAY_WAY_CLOSE", info)) {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("close_reason"), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.equals("SDK_ORDER_SUCCESS", info)) {
                            String payUrl = jsonObject.getString("pay_url");
                            webView.loadUrl(payUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public boolean onCheckResponse(String resultStr) {
                    return ParseUtil.isResponseFormal(resultStr);
                }
            }, host);
        } else {
            String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
            postData = "app_id=" + appID + "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
            String host = SdkHttpTask.H5Host + "?" + postData;
            SdkUtil.log(TAG, "host:" + host);
            webView.loadUrl(host);
        }
    }

    public void onWebBack(View view) {
        finish();
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "url=" + url);
            if (url.startsWith("weixin://wap/pay?")) {
                if (SdkUtil.isWeixinAvilible(getApplicationContext())) {
                    toLoadInnerApp(url);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceUtil.getstring("dyb_not_installed_wechat")), Toast.LENGTH_SHORT).show();
                }
            } else if (url.startsWith("alipays://platformapi/startApp?")) {
                if (SdkUtil.isAlipayAvaliable(getApplicationContext())) {
                    toLoadInnerApp(url);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(ResourceUtil.getstring("dyb_not_installed_alipay")), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("http://")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    toLoadInnerApp(url);
                }
            }
            return true;
        }
    }


    /*
     * 唤起第三方app。
     */
    private void toLoadInnerApp(String url) {
        // With no component or selector, Android resolves the target by action, the browsable
        // category and the URI alone; any failure, such as no app handling the scheme, is
        // swallowed and the user sees nothing.
        try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            it.setData(Uri.parse(url));
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            it.setComponent(null);
            it.setSelector(null);
            startActivity(it);
        } catch (Exception ignored) {
        }
    }
}
