/*
 * Looks up resource ids by name and type in the host app's package, so SDK code needs no compiled
 * R class. init must run first, and Resources.getIdentifier returns 0 for a name it does not find.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.content.Context;

/**
 * 按名称查找应用包内的资源ID
 */
public class ResourceUtil {
    private static Context mContext;

    public static void init(Context context) {
        // Keeps the application context, so no Activity is held by this static field.
        mContext = context.getApplicationContext();
    }

    public static int getlayout(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getid(String name) {
        return getIdentifier(name, "id");
    }

    public static int getstring(String name) {
        return getIdentifier(name, "string");
    }

    public static int getInt(String name) {
        return getIdentifier(name, "integer");
    }

    private static int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
