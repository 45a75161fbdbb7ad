/*
 * Sends app events (download start and completion, install, open, uninstall) to the backend as a
 * map of five string fields. Every public method funnels into report, which fires one request on
 * an io thread and only logs the response or the error, so callers never wait and a failed report
 * is not retried. One shared instance serves both the download engine, through AppReportInterface,
 * and direct callers.
 */
package com.seldeno.next.download;

import android.content.Context;

import com.seldeno.next.api.Api;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.rxdownload.AppReportInterface;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 应用下载、安装、打开、卸载上报
 */
public class DownloadReporter implements AppReportInterface {
    private static DownloadReporter instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls return the same
     * object.
     */
    public static synchronized DownloadReporter getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadReporter();
        }
        return instance;
    }

    /**
     * Called by the download engine, which receives this object through AppReportInterface.
     */
    @Override
    public void startDownloadReport(String source, String packName, String appName, String classCode) {
        report("start", source, packName, appName, classCode);
    }

    @Override
    public void completeDownloadReport(String source, String packName, String appName, String classCode) {
        report("complete", source, packName, appName, classCode);
    }

    /**
     * Not part of AppReportInterface, so these are called directly, as DownloadController does
     * with openReport.
     */
    public void completeInstallReport(String source, String packName, String appName, String classCode) {
        report("installComplete", source, packName, appName, classCode);
    }

    public void openReport(String source, String packName, String appName, String classCode) {
        report("open", source, packName, appName, classCode);
    }

    public void uninstallReport(String source, String packName, String appName, String classCode) {
        report("uninstall", source, packName, appName, classCode);
    }

    private void report(final String event, String source, String packName, String appName, String classCode) {
        // Null arguments are stored as null values, which HashMap allows.
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        params.put("source", source);
        params.put("packName", packName);
        params.put("appName", appName);
        params.put("classCode", classCode);
        // Subscribes at once and keeps no handle, so the request runs on regardless of the caller;
        // the event name in both log lines tells which report it was.
        Api.getDefault(4099).reportDownload(Api.getCacheControl(), params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object response) {
                        LogUtils.logd("download report " + event + ": " + response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.loge("download report " + event + " failed: " + throwable);
                    }
                });
    }
}
