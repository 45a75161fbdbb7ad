/*
 * Binds one Button to one app download. It builds a DownloadBean for the url, follows that url's
 * status events on the main thread to set the button's label and look, and on click opens, pauses,
 * installs or starts the download depending on installed state and the last status flag. Status
 * events after the first are also passed to a DownloadNotifier. Each button id follows one url at
 * a time, because the subscription is put in DownloadTaskRegistry, which disposes any earlier one
 * for that id.
 */
package com.seldeno.next.download;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.CommonAppUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadFlag;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.util.AppInstallChecker;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 一个应用的下载按钮：下载、进度、继续、安装、打开，点击时做对应的操作
 */
public class DownloadController {
    private final Context context;
    private final DownloadBean downloadBean;
    private final Button button;
    private final DownloadNotifier notifier;
    private final RxDownload rxDownload = DownloadManager.getRxDownLoad();
    /**
     * The status subscription for this url; it is also handed to the registry and, by the first
     * constructor, to the search bean so its owner can dispose it.
     */
    private final Disposable disposable;
    /**
     * Both showState and handleClick branch on this value rather than on a fresh status query.
     */
    private int flag;   // 收到第一个状态前为 0

    public DownloadController(Context context, SearchMatchedBean bean, Button button, DownloadNotifier notifier) {
        // Copies the search result's fields into the full constructor.
        this(context, bean.getDownlink(), bean.getPackName(), bean.getAppName(), bean.getIcon(), bean.getSource(),
                bean.getClassCode(), button, notifier);
        // Runs after the delegated constructor has subscribed, so disposable is already set here.
        bean.disposable = disposable;
    }

    public DownloadController(Context context, String url, String packName, String appName, String iconUrl,
                              String source, String classCode, Button button, DownloadNotifier notifier) {
        this.context = context;
        this.button = button;
        this.notifier = notifier;
        // The pack name doubles as the save name, so getFile resolves the same file for the same
        // package; auto install is on, and DownloadReporter is given as the report interface.
        downloadBean = new DownloadBean.Builder(url)
                .setSaveName(packName)
                .setIconUrl(iconUrl)
                .setAppName(appName)
                .setPackName(packName)
                .setClassCode(classCode)
                .setSource(source)
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setAutoInstall(true)
                .build();
        // 跟随该地址的下载状态，替换此按钮之前的跟随
        disposable = rxDownload.receiveDownloadStatus(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent event) {
                        // 第一个是已有的状态，不再通知
                        if (flag != 0) {
                            DownloadController.this.notifier.notify(downloadBean, getFile(), event);
                        }
                        // Stored before showState runs, because showState reads the field rather
                        // than the event's own flag.
                        flag = event.getFlag();
                        showState(event);
                    }
                });
        // Registering by view id disposes any earlier subscription for the same id, so a button
        // rebound to another url stops following the old one.
        DownloadTaskRegistry.put(button.getId(), disposable);
    }

    private File getFile() {
        return rxDownload.getFile(downloadBean);
    }

    private void showState(DownloadEvent event) {
        // Installed state is checked first, so an installed app always shows the open label and
        // open colours whatever the download flag is.
        boolean installed = AppInstallChecker.isAppInstall(downloadBean.getPackName());
        if (installed) {
            button.setText(R.string.recycler_item_btn_open);
        } else if (flag == DownloadFlag.WAITING || flag == DownloadFlag.STARTED) {
            // Percent of a waiting or running download; 42 is shown as "42%".
            button.setText(event.getPercent() + "%");
        } else if (flag == DownloadFlag.PAUSED) {
            button.setText(R.string.download_continue);
        } else if (flag == DownloadFlag.COMPLETED && getFile().exists()) {
            button.setText(R.string.download_install);
        } else {
            button.setText(R.string.recycler_item_btn_down);
        }
        button.setTextColor(installed ? context.getResources().getColor(R.color.search_main_color) : Color.WHITE);
        button.setBackgroundResource(installed ? R.drawable.down_btn_open_bg : R.drawable.down_btn_normal_bg);
    }

    /**
     * 已安装时打开，下载中暂停，已下载时安装，否则开始或继续下载
     */
    public void handleClick() {
        // Branches follow the same order as showState, so the action matches the label the button
        // shows.
        if (AppInstallChecker.isAppInstall(downloadBean.getPackName())) {
            CommonAppUtils.openAppByPackName(context, downloadBean.getPackName());
            DownloadReporter.getInstance(context).openReport(downloadBean.getSource(), downloadBean.getPackName(),
                    downloadBean.getAppName(), downloadBean.getClassCode());
        } else if (flag == DownloadFlag.WAITING || flag == DownloadFlag.STARTED) {
            rxDownload.pauseServiceDownload(downloadBean.getUrl());
        } else if (flag == DownloadFlag.COMPLETED && getFile().exists()) {
            Utils.installApk(context, getFile());
        } else if (!NetWorkUtils.hasNetwork(context)) {
            ToastUitl.show("无网络", Toast.LENGTH_SHORT);
        } else if (NetWorkUtils.isWifi(context)) {
            startDownload();
        } else {
            CommonTipDialog tipDialog = new CommonTipDialog(context);
            tipDialog.setSingleButton(false);
            tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
            tipDialog.show();
            tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                @Override
                public void onConfirmClick(View v) {
                    startDownload();
                }

                @Override
                public void onCancelClick(View v) {
                }
            });
        }
    }

    private void startDownload() {
        // Asks for storage permission, then the composed transformer hands the bean to the
        // download service; each emission shows a toast and posts a badge event on RxBus.
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(rxDownload.transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        ToastUitl.showShort("开始下载");
                        RxBus.getInstance().post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
                    }
                });
    }
}
