/*
 * Reacts to package-added and package-removed broadcasts: it extracts the package name, posts an
 * event on a shared RxManager, then looks up download records for that package. On install, the
 * first record among all download records whose package matches gets an install-complete report
 * and its flag set to INSTALLED. On a removal that is not part of a replacement, the first
 * matching installed record gets an uninstall report, its download entry is deleted and a
 * detail-refresh event is posted. Records with class code WEB_APP_CODE skip the report but are
 * still updated. The record lookups complete asynchronously in RxSubscriber callbacks.
 */
package com.seldeno.next.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadManager;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.rxdownload.entity.DownloadFlag;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.util.AppContext;

import java.util.List;

/**
 * 监听应用安装、卸载的广播
 */
public class ApkInstallerReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance posts through the same manager, and onDestory on any
     * instance clears it for all of them.
     */
    private static RxManager rxManager = new RxManager();

    public ApkInstallerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 获取 Action
        String action = intent.getAction();
        //安装或卸载应用
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            //获取应用程序的包名
            String intentString = intent.getDataString();
            // The data string of a package broadcast has the form "package:<name>", and the
            // 8-character scheme prefix is stripped, so "package:com.example" gives "com.example".
            String packageName = intentString.substring(8);
            // Installs of this app itself are ignored. Removals are handled for every package,
            // except the removal that comes first in an update.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !packageName.equals(context.getPackageName())) {
                LogUtils.loge("应用安装:packageName-->" + packageName);
                // Guards against an empty data string after the prefix.
                if (!TextUtils.isEmpty(packageName)) {
                    //发送应用安装事件
                    rxManager.post("APP_ADD_EVENT", packageName);
                    //操作应用下载、安装数据库表
                    updateFlagAndReportInstalled(packageName);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                LogUtils.logd("应用卸载:packageName-->" + packageName);
                if (!TextUtils.isEmpty(packageName)) {
                    //发送应用卸载事件
                    rxManager.post("APP_REMOVED_EVENT", packageName);
                    updateFlagAndReportUnInstall(packageName);
                }
            }
        }
    }

    /**
     * <p>方法描述：处理卸载应用下载数据表相关的操作
     * <p>更新应用程序内下载表、和下载上报表
     */
    private void updateFlagAndReportUnInstall(final String packageName) {
        // Only installed records are searched here, so a removed package that has no installed
        // record changes nothing.
        DownloadManager.getRxDownLoad().getInstalledRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(AppContext.getContext(), false) {

                    @Override
                    protected void _onNext(List<DownloadRecord> records) {
                        //遍历所要应用程序 下载表数据
                        for (DownloadRecord record : records) {
                            // Only the first matching record is handled because of the break; any
                            // further records for the same package stay untouched.
                            if (record.getPackName().equals(packageName)) {
                                //统计卸载状态
                                if (!"WEB_APP_CODE".equals(record.getClassCode())){
                                    DownloadReporter.getInstance(AppContext.getContext())
                                            .uninstallReport(record.getSource(), record.getPackName(),
                                                    record.getAppName(), record.getClassCode());
                                }
                                //删除对应的应用下载表数据
                                DownloadManager.getRxDownLoad().deleteServiceDownload(record.getUrl(), true).subscribe();
                                //通知详情页面更新状态
                                rxManager.post("RXBUS_UNINSTALL_APP_REFRESH_DETAIL", packageName);
                                break;
                            }
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }

    /**
     * <p>方法描述：处理安装应用下载数据表相关的操作
     * <p>更新应用程序内下载表、和下载上报表
     */
    private void updateFlagAndReportInstalled(final String packageName) {
        DownloadManager.getRxDownLoad().getTotalDownloadRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(AppContext.getContext(),false) {
                    @Override
                    protected void _onNext(List<DownloadRecord> records) {
                        for (DownloadRecord record : records) {
                            // Unlike the removal path, the package name is checked for empty
                            // first, because this path searches all download records.
                            if (!TextUtils.isEmpty(record.getPackName()) && record.getPackName().equals(packageName)) {
                                if (!"WEB_APP_CODE".equals(record.getClassCode())){
                                    DownloadReporter.getInstance(AppContext.getContext())
                                            .completeInstallReport(record.getSource(), record.getPackName(),
                                                    record.getAppName(),  record.getClassCode());
                                }
                                // Marks the record INSTALLED by package name, so every record
                                // stored under that package name is updated, not only the one
                                // matched.
                                DownloadManager.getRxDownLoad().updateRecordByPackName(packageName, DownloadFlag.INSTALLED);
                                break;
                            }
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }

    /**
     * Clears the static RxManager shared by all instances.
     */
    public void onDestory(){
        rxManager.clear();
    }
}
