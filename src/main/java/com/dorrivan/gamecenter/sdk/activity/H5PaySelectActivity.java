/*
 * Offers a choice of WeChat or Alipay H5 payment for the DybPayInfo passed in the "payInfo" extra,
 * then opens a signed order URL in an external browser through an ACTION_VIEW intent. The pay-way
 * codes come from the DybCommonInfo singleton, so DybSdkMatrix.init must have run first. When the
 * user comes back from the browser, onRestart asks them to confirm the result, and either answer
 * just closes the activity.
 */
package com.dorrivan.gamecenter.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.payment.DybPayInfo;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.test.sdk.R;

public class H5PaySelectActivity extends Activity {
    private DybPayInfo payInfo;
    private int aliPayWay, wxPayWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_pay_select_activty);
        Intent intent = getIntent();
        // payInfo is not null-checked here; the button handlers call methods on it, so the caller
        // has to supply the "payInfo" extra.
        payInfo = (DybPayInfo) intent.getSerializableExtra("payInfo");
        wxPayWay = DybCommonInfo.getCommonInfo().getPay_way_wx_pay();
        aliPayWay = DybCommonInfo.getCommonInfo().getPay_way_ali_pay();
    }

    public void onWxPayH5(View view) {
        // Only this handler checks that WeChat is installed; both then send the same pair, e.g.
        // ali 2 and wx 3 give "2,3".
        if (SdkUtil.isWeixinAvilible(getBaseContext())) {
            startActivity(aliPayWay + "," + wxPayWay);
        } else {
            Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void onAliPayH5(View view) {
        startActivity(aliPayWay + "," + wxPayWay);
    }

    /**
     * Overloads Activity.startActivity by parameter type; the call at the end resolves to the
     * framework's Intent version.
     */
    private void startActivity(String payWay) {
        payInfo.setPayWay(payWay);
        String appID = DybCommonInfo.getCommonInfo().getAppId();
        // time is read once and used both for the sign and in the query, so the two always match.
        String time = "" + DybCommonInfo.getCommonInfo().getTime();
        String sign = SdkUtil.getSignInfo(time, payInfo.getPayInfoSign());
        String postData = "app_id=" + appID + "&time=" + time + payInfo.getPayInfoUrl() + "&sign=" + sign;
        String HOST = "https://sdk1.h5pay.example/sdk_h5_orders.php";
        String host = HOST + "?" + postData + "&url_scheme=dyb://pay";
        SdkUtil.log("H5PaySelectActivity", "host:" + host);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(host));
        startActivity(intent);
    }

    public void onDialogCancelH5(View view) {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs each time the activity returns from being stopped, which includes coming
        // back from the browser; both buttons only finish and report nothing to the game.
        new AlertDialog.Builder(this).setMessage("请确认支付结果")
                .setPositiveButton("支付成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        H5PaySelectActivity.this.finish();
                    }
                })
                .setNegativeButton("支付取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        H5PaySelectActivity.this.finish();
                    }
                }).show();
    }
}
