/*
 * Launches an installed app by package name through its launcher intent, logging and returning
 * when the package has none.
 */
package com.seldeno.next.common.commonutils;

import android.content.Context;
import android.content.Intent;

/**
 * 应用相关工具
 */
public class CommonAppUtils {
    /**
     * 按包名打开已安装的应用
     */
    public static void openAppByPackName(Context context, String packName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packName);
        if (intent == null) {
            LogUtils.loge("no launcher activity: " + packName);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
