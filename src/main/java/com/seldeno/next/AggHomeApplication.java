package com.seldeno.next;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.seldeno.next.util.AppContext;
import com.seldeno.next.util.StoragePaths;

import java.lang.ref.WeakReference;

/**
 * 应用入口：在任何组件运行前准备全局 Context 与存储目录
 */
public class AggHomeApplication extends Application {
    private static Context sAppContext;
    private static WeakReference<Activity> sHomeMain;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        AppContext.init(this);
        StoragePaths.StorageDirs.dirPath = getFilesDir().getAbsolutePath();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setHomeMain(Activity homeMain) {
        sHomeMain = new WeakReference<>(homeMain);
    }
}
