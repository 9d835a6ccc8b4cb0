/*
 * Reports conversion events (activation, registration, login, payment and exit) by collecting
 * device and app details, signing them and sending them through DybAdFeedbackTask; for payments it
 * can instead return the same signed fields as JSON. All state is static. onFeedbackActive stores
 * the game id, app key and activity, and register or login store the user id. The other senders
 * return without sending until those values are set. Each sender joins its fields with
 * DybAdUtils.sortKey, appends the app key and MD5-hashes the result into the sign field.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAction {
	/**
	 * These static values are shared by every call; activation and register/login set them, and
	 * nothing here clears them.
	 */
	private static String mGameId;
	private static String mAppKey;
	/**
	 * Defaults to "3" unless the four-argument onFeedbackActive replaces it; it goes into every
	 * signed key string and payload.
	 */
	private static String mAdId = "3";
	private static String mUserId;
	/**
	 * Used only to read the display resolution; while it is null, resolution is sent as an empty
	 * string.
	 */
	private static Activity mActivity;

	/**
	 * Labels passed as payType to onFeedbackPay, for example I_PAY from the IAppPay callback and
	 * ALI_PAY from the Alipay path.
	 */
	public static final String WX_PAY = "wxpay";
	public static final String ALI_PAY = "alipay";
	public static final String I_PAY = "ipay";

	/**
	 * 激活
	 * @param context
	 * @param gameId
	 * @param appKey
	 */
	public static void onFeedbackActive(Activity context, String gameId, String appKey) {
		// Activation sends only the basic field set, with no user or payment fields.
		mGameId = gameId;
		mAppKey = appKey;
		mActivity = context;
		onFeedback(context, "MOBILEAPP_ACTIVITE", gameId, appKey);
	}

	/**
	 * 激活
	 * @param context
	 * @param gameId
	 * @param appKey
	 * @param adId
	 */
	public static void onFeedbackActive(Activity context, String gameId, String appKey, String adId) {
		mGameId = gameId;
		mAppKey = appKey;
		mActivity = context;
		AdAction.mAdId = adId;
		onFeedback(context, "MOBILEAPP_ACTIVITE", gameId, appKey);
	}

	/**
	 * 注册
	 * @param context
	 * @param userId
	 */
	public static void onFeedbackRegister(Context context, String userId) {
		// The user id is stored before the check, so a later payment can use it even if this
		// report is skipped because activation has not run yet.
		mUserId = userId;
		if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)) {
			return;
		}

		// Empty strings fill the server, player, level, amount, pay type, currency and order
		// slots, so registration uses the extended signed field set.
		onFeedback(context, "MOBILEAPP_REG ", mGameId, mAppKey, "", userId, "", "", "", "", "", "");
	}

	/**
	 * 登录
	 * @param context
	 * @param userId
	 */
	public static void onFeedbackLogin(Context context, String userId) {
		mUserId = userId;
		if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)) {
			return;
		}

		onFeedback(context, "MOBILEAPP_LOGIN", mGameId, mAppKey, "", userId, "", "", "", "", "", "");
	}

	/**
	 * 付费
	 * @param context
	 * @param rmb		支付金额，单位分
	 * @param payType   支付方式，支付宝：alipay 微信：wxpay
	 * @param serverId
	 * @param roleId
	 * @param orderId
	 */
	public static void onFeedbackPay(Context context, String rmb, String payType, String serverId, String roleId, String orderId) {

		// Needs the user id from register or login as well as the game id and app key from
		// activation; otherwise nothing is sent.
		if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)) {
			return;
		}
		// rmb is in cents according to the doc comment above, and the currency is fixed to "RMB".
		onFeedback(context, "MOBILEAPP_COST", mGameId, mAppKey, serverId, mUserId, roleId, "", rmb, payType, "RMB",
				orderId);
	}

	/**支付
	 * @param context
	 * @param rmb
	 * @param payType
	 * @param serverId
	 * @param roleId
	 * @param orderId
	 * @return
	 */
	public static String onFeedbackPayToSdkServer(Context context, String rmb, String payType, String serverId, String roleId, String orderId){
		// The method returns "" both when a precondition fails and when building the JSON fails,
		// so a caller cannot tell the two apart.
		String json="";
		if (TextUtils.isEmpty(mUserId) || TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)) {
			return json;
		}
		json=onFeedbackToSdkServer(context, "MOBILEAPP_COST", mGameId, mAppKey, serverId, mUserId, roleId, "", rmb, payType, "RMB",
				orderId);
		return json;
	}

	/**
	 * 退出
	 * @param context
	 */
	public static void onFeedbackExit(Context context) {
		if (TextUtils.isEmpty(mGameId) || TextUtils.isEmpty(mAppKey)) {
			return;
		}

		onFeedback(context, "MOBILEAPP_EXIT ", mGameId, mAppKey);
	}

	/**
	 * 基本行为
	 * @param context
	 * @param convType
	 * @param gameId
	 * @param appKey
	 */
	private static void onFeedback(Context context, String convType, String gameId, String appKey) {
		Log.d("UserAction", "onFeedback convType:" + convType);
		String app_name = context.getPackageName();
		// Three device identifiers are collected: the ANDROID_ID setting, a value from
		// TelephonyManager via DybAdUtils, and the Wi-Fi MAC via DybAdUtils.
		String device1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device2 = DybAdUtils.getDeviceId(tm);
		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = Build.VERSION.RELEASE;
		String resolution = "";
		if (mActivity != null) {
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = Build.BRAND;
		String device_type = Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString();
		String time = DybAdUtils.getTime();

		// The key string covers 16 values ending with mAdId; the sign does not cover itself.
		String keyStr = DybAdUtils.sortKey(gameId, app_name, convType, app_type, device1, device2, device3, os_version,
				resolution, manufacturer, device_type, carrier, network_type, ip, time, mAdId);

		// The app key itself is never sent; it only feeds the MD5 sign.
		String sign = DybAdUtils.encodeByMD5(keyStr + appKey);

		DybAdFeedbackTask task = new DybAdFeedbackTask();
		// Passes 17 values positionally: the same 16 as the key string, with sign inserted between
		// time and mAdId.
		task.execute(gameId, app_name, convType, app_type, device1, device2, device3, os_version, resolution,
				manufacturer, device_type, carrier, network_type, ip, time, sign, mAdId);
	}

	/**
	 * 带用户及支付信息的行为
	 * @param context
	 * @param convType
	 * @param gameId
	 * @param appKey
	 * @param serverId
	 * @param userId
	 * @param playerId
	 * @param level
	 * @param rmb
	 * @param payType
	 * @param currencyType
	 * @param orderId
	 */
	private static void onFeedback(Context context, String convType, String gameId, String appKey, String serverId,
			String userId, String playerId, String level, String rmb, String payType, String currencyType,
			String orderId) {
		Log.d("UserAction", "onFeedback convType:" + convType);
		String app_name = context.getPackageName();
		String device1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device2 = DybAdUtils.getDeviceId(tm);
		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = Build.VERSION.RELEASE;
		String resolution = "";
		if (mActivity != null) {
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = Build.BRAND;
		String device_type = Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString();
		String time = DybAdUtils.getTime();

		// Adds the eight user and payment values after mAdId, giving 24 signed values; the task
		// receives 25, sign included.
		String keyStr = DybAdUtils.sortKey(gameId, app_name, convType, app_type, device1, device2, device3, os_version,
				resolution, manufacturer, device_type, carrier, network_type, ip, time, mAdId, serverId, userId,
				playerId, level, rmb, payType, currencyType, orderId);

		String sign = DybAdUtils.encodeByMD5(keyStr + appKey);

		DybAdFeedbackTask task = new DybAdFeedbackTask();
		task.execute(gameId, app_name, convType, app_type, device1, device2, device3, os_version, resolution,
				manufacturer, device_type, carrier, network_type, ip, time, sign, mAdId, serverId, userId, playerId,
				level, rmb, payType, currencyType, orderId);
	}

	/**支付接口返回给SDK服务端json
	 * @param context
	 * @param convType
	 * @param gameId
	 * @param appKey
	 * @param serverId
	 * @param userId
	 * @param playerId
	 * @param level
	 * @param rmb
	 * @param payType
	 * @param currencyType
	 * @param orderId
	 * @return json
	 */
	private static String onFeedbackToSdkServer(Context context, String convType, String gameId, String appKey, String serverId,
							   String userId, String playerId, String level, String rmb, String payType, String currencyType,
							   String orderId) {
		// Builds the same fields and sign as the extended onFeedback, but returns them as a JSON
		// string instead of sending them.
		Log.d("UserAction", "onFeedbackToSdkServer convType:" + convType);
		String app_name = context.getPackageName();
		String device1 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String device2 = DybAdUtils.getDeviceId(tm);
		String device3 = DybAdUtils.getWifiMac();
		String app_type = "android";
		String os_version = Build.VERSION.RELEASE;
		String resolution = "";
		if (mActivity != null) {
			resolution = DybAdUtils.getDisplayInformation(mActivity);
		}
		String manufacturer = Build.BRAND;
		String device_type = Build.MODEL;
		String carrier = DybAdUtils.getCarrier(context);
		String network_type = DybAdUtils.getNetworkState(context);
		String ip = DybAdUtils.getIpAddressString();
		String time = DybAdUtils.getTime();

		String keyStr = DybAdUtils.sortKey(gameId, app_name, convType, app_type, device1, device2, device3, os_version,
				resolution, manufacturer, device_type, carrier, network_type, ip, time, mAdId, serverId, userId,
				playerId, level, rmb, payType, currencyType, orderId);

		String sign = DybAdUtils.encodeByMD5(keyStr + appKey);
		String json="";
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("device_type",device_type);
			jsonObject.put("sign",sign);
			jsonObject.put("time",time);
			jsonObject.put("carrier",carrier);
			jsonObject.put("server_id",serverId);
			jsonObject.put("device1",device1);
			jsonObject.put("conv_type",convType);
			// The order id is stored under "order_number", and the other keys use the snake_case
			// field names.
			jsonObject.put("order_number",orderId);
			jsonObject.put("app_name",app_name);
			jsonObject.put("ad_id",mAdId);
			jsonObject.put("network_type",network_type);
			jsonObject.put("player_id",playerId);
			jsonObject.put("currency_type",currencyType);
			jsonObject.put("ip",ip);
			jsonObject.put("resolution",resolution);
			jsonObject.put("rmb",rmb);
			jsonObject.put("manufacturer",manufacturer);
			jsonObject.put("os_version",os_version);
			jsonObject.put("game_id",gameId);
			jsonObject.put("app_type",app_type);
			jsonObject.put("level",level);
			jsonObject.put("user_id",userId);
			jsonObject.put("device2",device2);
			jsonObject.put("pay_type",payType);
			jsonObject.put("device3",device3);
			json = jsonObject.toString();
			Log.d("UserAction","onFeedbackToSdkServer:"+json);

		} catch (JSONException e) {
			// On a JSONException the method returns the initial "" rather than partial JSON.
			e.printStackTrace();
		}

		return json;
	}
}
