/*
 * Starts payments through the IAppPay SDK or Alipay and, on success, records them with
 * ReYunSdkUtil and AdAction. startPay stores the order details in static fields, initializes
 * IAppPay and launches the payment. When the result arrives, iPayResultCallback reads those fields
 * and reports to _listener. startAliPay runs Alipay's payV2 on a new thread that has its own
 * Looper, and handles the result through a Handler bound to that thread.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.pay.channel.alipay.PayResult;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DybPayUtils {

	/**
	 * 支付结果回调接口
	 */
	protected static DybSdkPayListener _listener = null;
	private static String _platpkey = null;
	private static Activity _activity = null;
	/**
	 * -1 means IAppPay has not been initialized. init does its work only while the value is -1,
	 * and a NameNotFoundException leaves it at -1, so the next payment tries again.
	 */
	private static int _screenType = -1;
	private static String ipayData;
	private static int rmb;
	private static String mServerId;
	private static String mRole;
	private static String mOrderId;
	private static ApplicationInfo appInfo;


	private static IPayResultCallback iPayResultCallback = new IPayResultCallback() {
		@Override
		public void onPayResult(int resultCode, String signvalue, String resultInfo) {
			// Code 0 still has to pass the signature check with the platform public key. Failures
			// are reported as 10000 + resultCode, so code 0 with a bad signature gives 10000.
			switch (resultCode) {
			case 0:
				// 用平台公钥校验支付结果
				boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, _platpkey);
				if (payState) {
					Toast.makeText(_activity, "支付成功", Toast.LENGTH_LONG).show();
					// appInfo stays null if init failed; the ReYun report is then skipped, but the
					// ad feedback is still sent.
					if(appInfo!=null){
						ReYunSdkUtil.paymentSuccess(ipayData,ReYunSdkUtil.IAP_PAY,rmb,appInfo.metaData.getString("REYUN_SDK_APP_KEY"));
					}
					AdAction.onFeedbackPay(_activity, String.valueOf(rmb),AdAction.I_PAY, mServerId,mRole,mOrderId);
					_listener.onSuccess();
				} else {
					// 支付失败
					_listener.onFailed(10000 + resultCode, resultInfo);
				}
				break;
			default:
				_listener.onFailed(10000 + resultCode, resultInfo);
			}
		}
	};

	/**
	 * 初始化支付工具
	 * 
	 * @param activity
	 *            上下文
	 * @param appID
	 *            爱贝应用编号
	 */
	protected static void init(Activity activity, String appID) {
		if (_screenType == -1) {

			try {
				PackageManager packageManager = activity.getPackageManager();
				appInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

				// Bundle.getString with a default value exists only from API 12. On those
				// versions, meta-data "PORTRAIT" gives 1 and anything else, including absent,
				// gives 0; older versions always use 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {

					String sRets = appInfo.metaData.getString("DYB_SDK_IAPPPAY_SCREEN", "");
					if (sRets.compareTo("PORTRAIT") == 0) {
						_screenType = 1;
					} else {
						// 横屏 ,3.1以上的机器默认横屏显示
						_screenType = 0;
					}
				} else {
					_screenType = 1;
				}
				IAppPay.init(_activity, _screenType/* 竖屏或横屏支付 */, appID);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 启动支付
	 * @param activity
	 * @param jsonString
	 */
	protected static void startPay(Activity activity, String jsonString, int _rmb, String serverId, String role, String orderId) {
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			// These values are kept for the result callback; a new startPay call overwrites them.
			ipayData=jsonString;
			String transID = jsonObj.optString("trans_id");
			String appID = jsonObj.optString("app_id");
			rmb=_rmb;
			mServerId=serverId;
			mRole=role;
			mOrderId=orderId;
			_platpkey = jsonObj.optString("platpkey");
			_activity = activity;
			// 1.先初始化
			init(activity, appID);
			// 2.初始化之后再调用支付接口。
			IAppPay.startPay(activity, "transid=" + transID + "&appid=" + appID, iPayResultCallback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void startAliPay(final Activity activity, final String data, final  int _rmb, final String serverId, final String roleId){

		JSONObject jsonObject= null;
		try {
			jsonObject = new JSONObject(data);
			// trans_id holds the order string for payV2; if the key is missing, getString throws
			// and no thread is started.
			final  String transId=jsonObject.getString("trans_id");
			Runnable alipayRunnable=new Runnable() {
				@Override
				public void run() {
					// prepare gives the worker thread a message queue so the Handler below binds
					// to it; the loop at the end blocks, so this thread keeps running after the
					// result is handled.
					Looper.prepare();
					PayTask alipay = new PayTask(activity);
					Map<String, String> result = alipay.payV2(transId, true);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					Handler mHandler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							PayResult payResult = new PayResult((Map<String, String>) msg.obj);
							Log.d("startAliPay","payResult:"+payResult.toString());
							String resultStatus = payResult.getResultStatus();
							// Alipay status "9000" counts as success and "6001" as cancelled; only
							// success is reported, using the mOrderId stored by the last startPay
							// call.
							if (TextUtils.equals(resultStatus,"9000")){
								if(appInfo!=null){
									ReYunSdkUtil.paymentSuccess(data,ReYunSdkUtil.ALI_PAY,_rmb,appInfo.metaData.getString("REYUN_SDK_APP_KEY"));
								}
								AdAction.onFeedbackPay(activity, String.valueOf(_rmb),AdAction.ALI_PAY,serverId,roleId,mOrderId);
								Toast.makeText(activity,"支付成功", Toast.LENGTH_LONG).show();
							} else if (TextUtils.equals(resultStatus,"6001")){
								Toast.makeText(activity,"支付取消", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity,"支付失败", Toast.LENGTH_LONG).show();
							}
						}
					};
					mHandler.sendMessage(msg);
					Looper.loop();
				}
			};

			Thread aliPayThread = new Thread(alipayRunnable);
			aliPayThread.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



}
