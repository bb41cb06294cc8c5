package com.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All accessors share the "pref_app" file opened with mode 0, which is MODE_PRIVATE, so keys
 * written here are visible to every getter.
 */
public class AppPreferences {
    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        return prefs2.getBoolean(key, false);
    }

    public static float getFloat2(Context context, String key) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        // A missing key returns 0.0F, the same as a stored zero.
        return prefs2.getFloat(key, 0.0F);
    }

    public static String getString2(Context context, String key) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        return prefs2.getString(key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        return prefs2.getString(key, defaultValue);
    }

    public static void putString2(Context context, String key, String value) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        // apply() updates memory at once, so later reads see the value, but writes to disk in the
        // background and reports no failure.
        prefs2.edit().putString(key, value).apply();
    }

    public static void putFloat2(Context context, String key, float value) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        prefs2.edit().putFloat(key, value).apply();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        SharedPreferences prefs2 = context.getSharedPreferences("pref_app", 0);
        prefs2.edit().putBoolean(key, value).apply();
    }
}
