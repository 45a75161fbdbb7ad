/*
 * Supplies the app's own versionCode as text for common request parameters, read from the package
 * manager, falling back to "0" when its own package cannot be found.
 */
package com.seldeno.next.util;

import android.content.pm.PackageManager;

/**
 * 请求公共参数
 */
public class BaseHttpParamUtils {
    public static String getAppVersionCode() {
        try {
            return String.valueOf(AppContext.getPackManager()
                    .getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
