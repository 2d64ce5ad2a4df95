/*
 * Wraps one private SharedPreferences file with typed getters that supply defaults and setters
 * that apply each change on its own.
 */
package com.obdalin.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store (one SharedPreferences file). Absent values read as "", 0 or false.
 */
public class SharedPreferencesUtil {

    /**
     * Every instance opens this same file, so a value put through one instance can be read through
     * any other.
     */
    private static final String FILE_NAME = "obdalin_mall";
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        return new SharedPreferencesUtil(context);
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * After removal the getters return their defaults again.
     */
    public void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }
}
