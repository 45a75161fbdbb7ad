/*
 * Checks the backend for a newer build and offers to download and install it. getInstance shares
 * one manager but puts the caller's Context into it on every call. That Context is then used by
 * the subscriber, the dialog, resource lookup and the download bean. checkUpgrade reports the
 * comparison to the callback and, only when auto is set, shows the prompt whose confirm button
 * starts the download. Subscriptions collect in rxManager until unRegistRxBus clears them.
 */
package com.seldeno.next;

import android.content.Context;
import android.view.View;

import com.seldeno.next.api.Api;
import com.seldeno.next.bean.UpgradeInfoBean;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.DownloadManager;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.util.BaseHttpParamUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * App 升级：向后台查询最新版本，有新版本时提示并通过下载服务下载安装
 */
public class AppUpdateManager {
    private static AppUpdateManager instance;
    private Context context;
    private RxManager rxManager = new RxManager();

    /**
     * 提示框要用页面的 Context，所以每次取实例都换成调用者
     */
    public static AppUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        // Assigned on every call, not only on creation, so the last caller's Context is the one
        // any later dialog uses.
        instance.context = context;
        return instance;
    }

    /**
     * @param auto 为 true 且有新版本时弹出升级提示
     */
    public void checkUpgrade(final boolean auto, final UpgradeCallback callback) {
        rxManager.add(Api.getDefault(4099).getUpgradeInfo(Api.getCacheControl())
                .compose(RxSchedulers.<UpgradeInfoBean>io_main())
                .subscribeWith(new RxSubscriber<UpgradeInfoBean>(context, false) {
                    @Override
                    protected void _onNext(UpgradeInfoBean info) {
                        // The local version code arrives as a string and must parse as an integer;
                        // e.g. server 12 against local "11" gives 12 > 11, so true.
                        boolean haveNewVer = info.getVersionCode() > Integer.valueOf(BaseHttpParamUtils.getAppVersionCode());
                        // The callback hears exactly one answer per check: this result, or false
                        // from _onError.
                        callback.haveNewVersion(haveNewVer);
                        if (auto && haveNewVer) {
                            showUpgradeDialog(info);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                        callback.haveNewVersion(false);
                    }
                }));
    }

    private void showUpgradeDialog(final UpgradeInfoBean info) {
        CommonTipDialog tipDialog = new CommonTipDialog(context);
        tipDialog.setSingleButton(false);
        tipDialog.setContentText("发现新版本 " + info.getVersionName() + "，是否立即更新？");
        tipDialog.show();
        tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
            @Override
            public void onConfirmClick(View v) {
                downloadNewVersion(info);
            }

            @Override
            public void onCancelClick(View v) {
            }
        });
    }

    private void downloadNewVersion(UpgradeInfoBean info) {
        String appName = context.getString(R.string.app_name);
        // The file and app are named after R.string.app_name, with this app's own package name and
        // the server's version fields, and autoInstall is set; the URL is taken as is from
        // UpgradeInfoBean.
        DownloadBean downloadBean = new DownloadBean.Builder(info.getDownloadUrl())
                .setSaveName(appName)
                .setSavePath(null)
                .setIconUrl("")
                .setAppName(appName)
                .setPackName(context.getPackageName())
                .setClassCode("update_App")
                .setMD5("")
                .setSource("local")
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setAutoInstall(true)
                .setVersionName(info.getVersionName())
                .setVersionCode(String.valueOf(info.getVersionCode()))
                .build();
        // Observable.just(true) only starts the stream; the transformer from getRxDownLoad hands
        // downloadBean to the download service, and each item it emits shows the start toast.
        Observable.just(true)
                .compose(DownloadManager.getRxDownLoad().transformService(downloadBean))
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ToastUitl.showShort("开始下载");
                    }
                });
    }

    /**
     * Clears every subscription checkUpgrade collected; call it when the owner goes away.
     */
    public void unRegistRxBus() {
        rxManager.clear();
    }

    public interface UpgradeCallback {
        void haveNewVersion(boolean haveNewVer);
    }
}
