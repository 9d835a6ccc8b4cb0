/*
 * Static helpers that gather device and network facts for ad reports and build their signing
 * input. FIELDS names each positional report value in order: game_id first, ad_id sixteenth,
 * order_number last, 24 in all. sortKey pairs values with those names and joins them sorted by
 * name, and encodeByMD5 hashes text to hex. The MAC, device-id, network and IP readers return "",
 * null or "none" rather than throwing.
 */
package com.dorrivan.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class DybAdUtils {
    /**
     * 上报字段名，顺序与 AdAction 传入的值一致（不含 sign）
     */
    static final String[] FIELDS = {"game_id", "app_name", "conv_type", "app_type", "device1", "device2", "device3",
            "os_version", "resolution", "manufacturer", "device_type", "carrier", "network_type", "ip", "time", "ad_id",
            "server_id", "user_id", "player_id", "level", "rmb", "pay_type", "currency_type", "order_number"};

    /**
     * Returns the wlan0 address as lowercase hex pairs joined by colons, e.g. bytes 0x0a,0xff give
     * "0a:ff". Other interfaces, and ones without a hardware address, are skipped. Returns "" when
     * nothing matches or enumeration fails.
     */
    public static String getWifiMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(ni.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Android 10 起普通应用无权读设备号，读不到时返回 null
    public static String getDeviceId(TelephonyManager tm) {
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    // 分辨率 宽x高
    public static String getDisplayInformation(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    /**
     * Returns "none" when no network is active or connected, "wifi" for Wi-Fi and "mobile" for any
     * other connected type.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * First non-loopback IPv4 address in interface enumeration order, or "" if there is none or an
     * error occurs.
     */
    public static String getIpAddressString() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 当前时间，单位秒
    public static String getTime() {
        // Same seconds value as DybCommonInfo.getTime, returned as a string.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 按字段名排序，拼成 name=value&name=value
     */
    public static String sortKey(String... values) {
        // Values pair with FIELDS by position, so at most 24 fit and more throws
        // ArrayIndexOutOfBoundsException; nulls become "". The TreeMap reorders by name:
        // sortKey("g1", "demo") gives "app_name=demo&game_id=g1".
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put(FIELDS[i], values[i] == null ? "" : values[i]);
        }
        return joinSorted(map);
    }

    // 按名称排序的参数拼成 name=value&name=value
    public static String joinSorted(TreeMap<String, String> map) {
        // Values are joined raw, without URL encoding, and an empty map gives "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes, 32 characters long. Any failure, including null text,
     * is rethrown as IllegalStateException.
     */
    public static String encodeByMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
