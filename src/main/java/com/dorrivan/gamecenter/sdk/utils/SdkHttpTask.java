/*
 * Sends SDK server requests. initWebHttps must run first to build the static endpoint URLs from
 * one host; doGet then starts an AsyncTask whose background step fetches the URL through request
 * and whose main-thread step hands the body to an SdkHttpListener. request is static and blocking,
 * so it can also be called directly from any non-main thread.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SDK服务端请求：后台线程 GET，结果回到主线程
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "SdkHttpTask";
    // 正式服地址，可用系统属性 dyb.sdk.host 指向其他服务器
    private static final String RELEASE_HOST = "https://sdk1.h5pay.example";

    /**
     * Null until initWebHttps runs; public and writable, so a caller can repoint a single
     * endpoint.
     */
    public static String LoginHost;
    public static String RegisterHost;
    public static String OrderHost;
    public static String H5Host;
    public static String IAPH5Host;
    public static String AdFeedbackHost;

    private final Context mContext;
    private SdkHttpListener mListener;

    public SdkHttpTask(Context context) {
        mContext = context;
    }

    public static void initWebHttps(int debugMode) {
        // A set dyb.sdk.host system property replaces the release host; e.g. host h gives
        // LoginHost h/sdk_login.php and OrderHost h/sdk_orders.php.
        String host = System.getProperty("dyb.sdk.host", RELEASE_HOST);
        // debugMode is only logged here and does not change the host.
        Log.d(TAG, "debugMode=" + debugMode + ", host=" + host);
        LoginHost = host + "/sdk_login.php";
        RegisterHost = host + "/sdk_quick_register.php";
        OrderHost = host + "/sdk_orders.php";
        H5Host = host + "/sdk_h5_pay.php";
        IAPH5Host = host + "/sdk_iap_h5_orders.php";
        AdFeedbackHost = host + "/ad_feedback.php";
    }

    public static void doGet(Context context, SdkHttpTask task, SdkHttpListener listener, String url) {
        // The listener must be set before execute, because onPostExecute reads it; an AsyncTask
        // runs only once, so each request needs a new task.
        task.mListener = listener;
        task.execute(url);
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first URL is fetched, always as a GET.
        return request(params[0], null);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result means a network or HTTP failure, and a body the listener rejects is
        // handled the same way: a failure toast, then onCancelled.
        if (result != null && mListener.onCheckResponse(result)) {
            mListener.onResponse(result);
        } else {
            Toast.makeText(mContext, mContext.getString(ResourceUtil.getstring("dyb_web_request_fail")), Toast.LENGTH_SHORT).show();
            mListener.onCancelled();
        }
    }

    /**
     * postData 为空时 GET，否则以表单 POST；失败返回 null
     */
    public static String request(String url, String postData) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait at most 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (postData != null) {
                // Enabling output makes HttpURLConnection send a POST.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 counts as failure, and the error body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies 4 KB chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "request " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on success and on failure alike.
            if (conn != null) conn.disconnect();
        }
    }
}
