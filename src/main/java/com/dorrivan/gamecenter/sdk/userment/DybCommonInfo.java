/*
 * Single shared holder for the SDK's app settings, pay-way codes and device id, created once when
 * the class loads. Setters fill it in, and getters return null or 0 until then. UserAction and
 * DybPayInstance read the app id, pay-way codes and device id from it when building requests.
 * getTime supplies the seconds value used in their signed URLs.
 */
package com.dorrivan.gamecenter.sdk.userment;

/**
 * SDK公共配置信息，由 AndroidManifest 的 meta-data 读取
 */
public class DybCommonInfo {
    /**
     * Built eagerly, so getCommonInfo never returns null.
     */
    private static final DybCommonInfo commonInfo = new DybCommonInfo();

    private String appId;
    private String appKey;
    private String channel;
    private String subChannel;
    /**
     * Selects the branch in DybPayInstance.execute: 0 to 4; any other value is only logged.
     */
    private int pay_way;
    /**
     * Used alone as pay_way by code 4, and joined with the wx code as "ali,wx" by code 1.
     */
    private int pay_way_ali_pay;
    private int pay_way_wx_pay;
    /**
     * Used by code 0, and copied into each DybPayInfo when it is built, so set it before orders
     * are created.
     */
    private int pay_way_iap_pay;
    private int platform;
    private String wx_pay_app_id;
    /**
     * Passed to the payment-start and exit reports.
     */
    private String reyunSdkAppKey;
    private String reyunSdkChannelId;
    private String adId;
    private String adGameId;
    private String adAppKey;
    /**
     * Sent as device_id in the quick-register request; a null value is sent as "".
     */
    private String deviceId;

    public static DybCommonInfo getCommonInfo() {
        return commonInfo;
    }

    // 当前时间，单位秒
    public long getTime() {
        // Whole seconds, read fresh on each call, e.g. 12345 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public int getPay_way_ali_pay() {
        return pay_way_ali_pay;
    }

    public void setPay_way_ali_pay(int pay_way_ali_pay) {
        this.pay_way_ali_pay = pay_way_ali_pay;
    }

    public int getPay_way_wx_pay() {
        return pay_way_wx_pay;
    }

    public void setPay_way_wx_pay(int pay_way_wx_pay) {
        this.pay_way_wx_pay = pay_way_wx_pay;
    }

    public int getPay_way_iap_pay() {
        return pay_way_iap_pay;
    }

    public void setPay_way_iap_pay(int pay_way_iap_pay) {
        this.pay_way_iap_pay = pay_way_iap_pay;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setWx_pay_app_id(String wx_pay_app_id) {
        this.wx_pay_app_id = wx_pay_app_id;
    }

    public String getReyunSdkAppKey() {
        return reyunSdkAppKey;
    }

    public void setReyunSdkAppKey(String reyunSdkAppKey) {
        this.reyunSdkAppKey = reyunSdkAppKey;
    }

    public String getReyunSdkChannelId() {
        return reyunSdkChannelId;
    }

    public void setReyunSdkChannelId(String reyunSdkChannelId) {
        this.reyunSdkChannelId = reyunSdkChannelId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdGameId() {
        return adGameId;
    }

    public void setAdGameId(String adGameId) {
        this.adGameId = adGameId;
    }

    public String getAdAppKey() {
        return adAppKey;
    }

    public void setAdAppKey(String adAppKey) {
        this.adAppKey = adAppKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
