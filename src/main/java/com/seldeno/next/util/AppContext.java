/*
 * Keeps the process-wide application Context in a static field and offers shortcuts to its
 * strings, drawables, resources and package manager. init must run before any getter, because each
 * getter dereferences sContext and throws while it is still null.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * 全局的应用 Context，由 AggHomeApplication 在启动时设置
 */
public class AppContext {
    private static Context sContext;

    public static void init(Context context) {
        // Only the application context is stored, so an Activity passed to init is not held by
        // this static field for the life of the process.
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(sContext, resId);
    }

    public static Resources getResource() {
        return sContext.getResources();
    }

    public static PackageManager getPackManager() {
        return sContext.getPackageManager();
    }
}
