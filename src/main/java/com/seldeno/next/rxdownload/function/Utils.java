/*
 * Helpers for the download code: dispose an Rx subscription if it is still live, and build and
 * start the system installer for an APK file.
 */
package com.seldeno.next.rxdownload.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * 下载相关工具
 */
public class Utils {
    public static void dispose(Disposable disposable) {
        // Null or already disposed subscriptions are skipped, so this can be called repeatedly.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * 调起系统安装界面
     */
    public static void installApk(Context context, File file) {
        context.startActivity(installIntent(context, file));
    }

    /**
     * 安装 file 的 Intent；7.0 起文件经 FileProvider 交给安装程序
     */
    public static Intent installIntent(Context context, File file) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
