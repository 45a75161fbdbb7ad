/*
 * Lazily created singleton that reads and writes typed values in the app's default
 * SharedPreferences. The preferences are fetched anew from AppContext on every call, so AppContext
 * must be ready before first use.
 */
package com.seldeno.next.common.commonutils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seldeno.next.util.AppContext;

/**
 * 应用默认 SharedPreferences 的读写
 */
public class PrefsUtil {
    private static volatile PrefsUtil instance;
    /**
     * No preferences object is cached in the instance; the singleton carries no state of its own.
     */
    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    public static PrefsUtil getInstance() {
        if (instance == null) {
            synchronized (PrefsUtil.class) {
                if (instance == null) {
                    instance = new PrefsUtil();
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value.
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /**
     * Defaults to false when the key is missing.
     */
    public boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
