/*
 * Reacts to download events from the browser by keeping only APK responses, deriving a save name
 * from the URL and handing a DownloadBean to the app's download pipeline. onDownloadStart builds
 * the bean and stores it in a field. It then starts the download at once on Wi-Fi, asks for
 * confirmation through a reused dialog on other networks, or shows a toast when offline.
 * startDownload fires the StartCallback once per bean after a delay, requests storage permission,
 * and only then subscribes to the download transformer.
 */
package com.seldeno.next.search.web.ui;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.DownloadManager;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.DownloadListener;

import io.reactivex.functions.Consumer;

public class ApkDownloadListener implements DownloadListener {

    /**
     * Replaced by every accepted onDownloadStart and read later by startDownload, so a confirm
     * click on the dialog downloads whichever bean was built last.
     */
    private DownloadBean downloadBean;
    private Context context;
    /**
     * Created lazily and kept for the listener's lifetime; each non-Wi-Fi download reuses it and
     * replaces its click listener.
     */
    private CommonTipDialog tipDialog;
    private StartCallback startCallback;

    public ApkDownloadListener(Context context, StartCallback startCallback) {
        this.context = context;
        this.startCallback = startCallback;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        LogUtils.loge("downloadUrl:" + url + "********mimetype:" + mimetype);
        // Only APK downloads pass: the MIME type must be the package type or generic binary, and
        // the URL must contain .apk anywhere, query string included; anything else is ignored
        // without feedback.
        if (("application/vnd.android.package-archive".equals(mimetype)
                || "application/octet-stream".equals(mimetype))
                && url.contains(".apk")) {
            String downloadUrl = Uri.decode(url);
            // Example: a decoded URL ending in /files/demo.apk?v=2 is cut before the last .apk and
            // split on slashes, and the final piece, demo, becomes both save name and app name.
            String apkName = downloadUrl.substring(0, downloadUrl.lastIndexOf(".apk"));
            String[] split = apkName.split("/");
            apkName = split[split.length - 1];
            LogUtils.loge("AppName:" + apkName);
            downloadBean = new DownloadBean.Builder(downloadUrl)
                    .setSaveName(apkName)
                    .setSavePath(null)
                    .setIconUrl("")
                    .setAppName(apkName)
                    .setPackName("")
                    .setClassCode("WEB_APP_CODE")
                    .setMD5("")
                    .setSource("WEB_APP_SOURCE")
                    .setAppReportInterface(DownloadReporter.getInstance(context))
                    .setAutoInstall(true)
                    .setVersionName("")
                    .setVersionCode("")
                    .build();
            if (NetWorkUtils.hasNetwork(context)) {
                if (!NetWorkUtils.isWifi(context)) {
                    if (tipDialog == null) {
                        tipDialog = new CommonTipDialog(context);
                    }
                    tipDialog.setSingleButton(false);
                    tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                    tipDialog.show();
                    // The listener is attached after show() and replaces any earlier one; cancel
                    // does nothing, so the bean is simply left unused.
                    tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                        @Override
                        public void onConfirmClick(View v) {
                            startDownload();
                        }

                        @Override
                        public void onCancelClick(View v) {
                        }
                    });
                } else {
                    startDownload();
                }
            } else {
                ToastUitl.show("无网络", Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * Marks the bean as started before the permission request, so the delayed StartCallback runs
     * at most once per bean even if the dialog's confirm triggers this method again.
     */
    private void startDownload() {

        if (!downloadBean.isStartDownloaded()) {
            LogUtils.loge("to Report download");
            downloadBean.setStartDownloaded(true);

            // 延迟0.8秒通知开始下载
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback may be null; the no-argument Handler above is tied to the
                    // calling thread's looper, which is where onStart runs.
                    if (startCallback != null) {
                        startCallback.onStart();
                    }
                }
            }, 800);
        }

        // The permission result decides the flow: a denial throws inside doOnNext, so the error
        // consumer below receives it and the download transformer is not reached.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                        } else {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(DownloadManager.getRxDownLoad().transformService(downloadBean))
                .subscribe(new Consumer() {
                    // Runs for each emission from the transformer, showing a start toast and
                    // marking the bean started again.
                    @Override
                    public void accept(Object o) throws Exception {
                        ToastUitl.showShort("开始下载");
                        downloadBean.setStartDownloaded(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors, including a permission denial, are only logged and the user sees
                        // no message.
                        LogUtils.loge(throwable.getMessage());
                    }
                });
    }

    /**
     * 开始下载的时候的回调
     */
    public interface StartCallback {
        /**
         * Implemented by the caller passed to the constructor and invoked about 800 ms after the
         * first startDownload for a bean.
         */
        public void onStart();
    }
}
