/*
 * Shows toasts through the application context, so they work without an activity; showShort also
 * takes a string resource id.
 */
package com.seldeno.next.common.commonutils;

import android.widget.Toast;

import com.seldeno.next.util.AppContext;

/**
 * Toast 工具
 */
public class ToastUitl {
    public static void show(String msg, int duration) {
        Toast.makeText(AppContext.getContext(), msg, duration).show();
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        show(AppContext.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }
}
