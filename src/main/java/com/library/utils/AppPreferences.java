/*
 * Static helpers read and write typed values in the app's private shared preferences, needing no
 * instance or setup. Writes use apply, which updates memory at once and saves to disk in the
 * background, so a get right after a put sees the new value.
 */
package com.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All accessors share the private "pref_app" file, so keys written here are visible to every
 * getter.
 */
public class AppPreferences {
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        // An absent key yields false, so an unset flag and a stored false look the same.
        return prefs.getBoolean(key, false);
    }

    public static float getFloat(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        return prefs.getFloat(key, 0.0F);
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        // Null means the key was never stored.
        return prefs.getString(key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        // Works like getString, but the caller picks the fallback for an absent key.
        return prefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        // A null value removes the key instead of storing it.
        prefs.edit().putString(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }
}
