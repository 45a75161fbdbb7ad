/*
 * Writes messages to logcat under one fixed tag at error, debug, info or warning level;
 * String.valueOf makes a null message print as null.
 */
package com.seldeno.next.common.commonutils;

import android.util.Log;

import java.util.List;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "seldeno";

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logi(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logw(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * A null list logs one line, an empty list logs nothing, and otherwise each element gets its
     * own debug line with its index.
     */
    public static void logList(List<?> list) {
        if (list == null) {
            logd("list: null");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            logd("list[" + i + "]: " + list.get(i));
        }
    }
}
