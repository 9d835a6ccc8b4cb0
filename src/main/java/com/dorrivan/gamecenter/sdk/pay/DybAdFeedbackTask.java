/*
 * Background task that turns positional ad-report values into a URL-encoded form, sends it to the
 * ad feedback host and logs the reply.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrivan.gamecenter.sdk.utils.SdkHttpTask;

import java.net.URLEncoder;

/**
 * 广告行为上报，参数顺序同 AdAction：前15个字段、sign、其余字段
 */
public class DybAdFeedbackTask extends AsyncTask<String, Void, String> {
    private static final int SIGN_INDEX = 15;

    @Override
    protected String doInBackground(String... values) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < values.length; i++) {
                // Index 15 maps to sign and later indexes shift back by one, so values[14] is time
                // and values[16] is ad_id. At most 25 values fit; an extra one throws inside the
                // try, and the form built so far is still sent.
                String name = i < SIGN_INDEX ? DybAdUtils.FIELDS[i] : i == SIGN_INDEX ? "sign" : DybAdUtils.FIELDS[i - 1];
                if (form.length() > 0) form.append('&');
                form.append(name).append('=').append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SdkHttpTask.request(SdkHttpTask.AdFeedbackHost, form.toString());
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("DybAdFeedbackTask", "feedback result:" + result);
    }
}
