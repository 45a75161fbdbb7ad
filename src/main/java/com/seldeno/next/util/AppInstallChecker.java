/*
 * Reports whether a package is installed by asking the package manager for its info; a
 * name-not-found exception means it is absent.
 */
package com.seldeno.next.util;

import android.content.pm.PackageManager;

/**
 * 应用是否已安装
 */
public class AppInstallChecker {
    public static boolean isAppInstall(String packName) {
        try {
            AppContext.getPackManager().getPackageInfo(packName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
