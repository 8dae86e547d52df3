/*
 * Stores small values that must survive restarts, such as the prayer reward window used by
 * StartPrayingDialog.
 */
package com.ixvelix.prayer.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvelix.prayer.GlobalApplication;

/**
 * Static access to the single "myPrefs" file in private mode. Writes use apply(), so they
 * reach disk asynchronously but are visible to reads in this process right away.
 */
public class ShPreferences {

    private static final String PREF_NAME = "myPrefs";

    /**
     * Start of the current 24-hour reward window, in epoch milliseconds; the default of 0 means no
     * window has started.
     */
    public static final String PRAYER_FIRST_TIME = "prayer_first_time";
    /**
     * Number of prayers rewarded in the current window; setSessionMAction only ever writes 1 or 2.
     */
    public static final String PRAYER_COUNT = "prayer_count";

    public static final String CAN_CREATE_PRAY = "can_create_pray_time";

    public static void putBoolean(String key, boolean value) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }

    public static Boolean getBoolean(String key) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return myPrefs.getBoolean(key, false);
    }

    /**
     * The Integer is unboxed, so a null value throws NullPointerException.
     */
    public static void putInteger(String key, Integer value) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putInt(key, value);
        prefsEditor.apply();
    }

    /**
     * These getters return false, 0, 0 and "" for missing keys, so callers can't tell an unset key
     * from a stored default.
     */
    public static Integer getInteger(String key) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return myPrefs.getInt(key, 0);
    }

    public static Long getLong(String key) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return myPrefs.getLong(key, 0);
    }

    public static String getString(String key) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return myPrefs.getString(key, "");
    }

    /**
     * As with putInteger, a null Long throws NullPointerException when it is unboxed.
     */
    public static void setLong(String key, Long value) {

        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
    }

    public static void setString(String key, String value) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(key, value);
        prefsEditor.apply();
    }

    /**
     * Behaves the same as putBoolean.
     */
    public static void setBoolean(String key, boolean value) {
        SharedPreferences myPrefs = GlobalApplication.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();
    }
}
