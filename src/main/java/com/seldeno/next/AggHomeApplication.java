/*
 * Prepares process-wide state before activities, services and receivers are created: it stores the
 * application context, initialises AppContext, records the files directory in StoragePaths, and
 * replays the ad configuration last saved in preferences into AdProviderManager.
 */
package com.seldeno.next;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.seldeno.next.ad.AdProviderManager;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.util.AppContext;
import com.seldeno.next.util.StoragePaths;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 应用入口：在任何组件运行前准备全局 Context 与存储目录，并把保存的广告配置交给广告管理
 */
public class AggHomeApplication extends Application {
    private static Context sAppContext;
    private static WeakReference<Activity> sHomeMain;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        // Must run before any Api.getDefault call, because Api reads its base URL through
        // AppContext.
        AppContext.init(this);
        StoragePaths.StorageDirs.dirPath = getFilesDir().getAbsolutePath();
        String adStr = PrefsUtil.getInstance().getString("hot_news_ad_config_key", "");
        // Seeds the manager only while it is still empty and a saved config exists, so a manager
        // that is already filled is never overwritten.
        if (AdProviderManager.getInstance().isManagerEmpty() && !TextUtils.isEmpty(adStr)) {
            List<AdConfigBean> adConfigs = JsonUtils.fromJson(adStr, new TypeToken<List<AdConfigBean>>() {
            }.getType());
            AdProviderManager.getInstance().notifyAdConfigChanged(adConfigs);
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setHomeMain(Activity homeMain) {
        sHomeMain = new WeakReference<>(homeMain);
    }
}
