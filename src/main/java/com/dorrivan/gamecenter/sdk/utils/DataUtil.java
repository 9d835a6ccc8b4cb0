/*
 * Keeps the saved account list as a JSON array string in a private SharedPreferences file and
 * mirrors it in a static array for reads. init loads the stored list into the mirror, saveUser
 * rewrites storage with the given account first and refreshes the mirror, and destroy empties only
 * the mirror, leaving storage intact. Storage is reached through DybSdkMatrix's activity, so that
 * activity must be set before init or saveUser.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的账号列表，最近登录的在前
 */
public class DataUtil {
    private static final String PREFS = "dyb_sdk_users";
    private static final String KEY_USERS = "users";
    /**
     * Empty until init or saveUser runs, so the getters return "" before then.
     */
    private static JSONArray users = new JSONArray();

    public static void init() {
        users = load();
    }

    public static void destroy() {
        users = new JSONArray();
    }

    public static String getUserName(int index) {
        // An index at or past the end yields "" instead of throwing.
        return users.length() > index ? users.optJSONObject(index).optString("name") : "";
    }

    public static String getUserPwd(int index) {
        return users.length() > index ? users.optJSONObject(index).optString("pwd") : "";
    }

    public static long getTimeNow() {
        return System.currentTimeMillis();
    }

    // 登录或注册成功后保存账号，放在第一位
    public static void saveUser(String name, String pwd) {
        try {
            JSONArray saved = new JSONArray();
            saved.put(new JSONObject().put("name", name).put("pwd", pwd));
            // Reads storage rather than the mirror, then skips any older entry with the same name,
            // so logging in again moves an account to the front without a duplicate; e.g. stored
            // [a, b] after saveUser(b) becomes [b, a].
            JSONArray old = load();
            for (int i = 0; i < old.length(); i++) {
                if (!name.equals(old.optJSONObject(i).optString("name"))) saved.put(old.optJSONObject(i));
            }
            prefs().edit().putString(KEY_USERS, saved.toString()).apply();
            // The mirror is replaced only after the write is queued, so later getters match what
            // was stored.
            users = saved;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONArray load() {
        try {
            return new JSONArray(prefs().getString(KEY_USERS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static SharedPreferences prefs() {
        return DybSdkMatrix.getActivty().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
