/*
 * Downloads one URL into one file with OkHttp on a worker thread, resuming from the existing file
 * length with a Range request. Progress goes to RxDownload.post and the start state to
 * updateRecord. Every outcome, whether completion, pause, delete or failure, ends in exactly one
 * RxDownload.finish call. stop may come from another thread at any time; it cancels the call,
 * which makes the blocking request or body read throw.
 */
package com.seldeno.next.rxdownload;

import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个文件的下载，在 DownloadService 的工作线程中执行；已有部分文件时从断点继续
 */
class DownloadMission {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final RxDownload rxDownload;
    private final DownloadBean bean;
    private final File file;
    /**
     * 0 while running; otherwise the flag that finish receives once the cancelled transfer throws.
     */
    private volatile int stopFlag;
    private volatile Call call;

    DownloadMission(RxDownload rxDownload, DownloadBean bean, File file) {
        this.rxDownload = rxDownload;
        this.bean = bean;
        this.file = file;
    }

    /**
     * 以 flag（暂停或删除）结束下载
     */
    void stop(int flag) {
        stopFlag = flag;
        if (call != null) {
            call.cancel();
        }
    }

    void run() {
        String url = bean.getUrl();
        long downloadSize = file.exists() ? file.length() : 0;
        long totalSize = 0;
        int flag;
        try {
            if (downloadSize == 0) {
                bean.getAppReportInterface().startDownloadReport(bean.getSource(), bean.getPackName(),
                        bean.getAppName(), bean.getClassCode());
            }
            Request.Builder request = new Request.Builder().url(url);
            if (downloadSize > 0) {
                request.header("Range", "bytes=" + downloadSize + "-");
            }
            // call is written before stopFlag is read here, and stop writes stopFlag before
            // reading call, so a stop racing with this point is caught on one side or the other.
            call = CLIENT.newCall(request.build());
            if (stopFlag != 0) {
                call.cancel();
            }
            Response response = call.execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // 服务器不支持断点时从头下载
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    // Example: a 4 MB partial file answered with 200 restarts at 0, and the stream
                    // below opens without append, overwriting the old bytes. A 206 answer with a 6
                    // MB body gives a 10 MB total and appends.
                    downloadSize = 0;
                }
                totalSize = downloadSize + response.body().contentLength();
                rxDownload.updateRecord(url, DownloadFlag.STARTED, downloadSize, totalSize);
                file.getParentFile().mkdirs();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(file, downloadSize > 0);
                try {
                    byte[] buffer = new byte[8192];
                    int percent = -1;
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        downloadSize += length;
                        DownloadEvent event = new DownloadEvent(DownloadFlag.STARTED, downloadSize, totalSize);
                        // Posts only when the percent changes, so a large file yields a bounded
                        // number of events instead of one per 8 KB read.
                        if (event.getPercent() != percent) {
                            percent = event.getPercent();
                            rxDownload.post(url, event);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            flag = DownloadFlag.COMPLETED;
        } catch (Exception e) {
            LogUtils.loge("download " + url + ": " + e);
            flag = stopFlag != 0 ? stopFlag : DownloadFlag.FAILED;
        }
        rxDownload.finish(this, bean, file, flag, downloadSize, totalSize);
    }
}
