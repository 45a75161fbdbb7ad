/*
 * Shows one app's details, fetched by package name, and connects a download button to a
 * DownloadController. initView reads the package name, source and category from the intent, then
 * loadAppDetail requests the details. On success, showAppDetail fills the views and builds the
 * controller; on failure, the loading tip offers a reload. The controller is rebuilt whenever an
 * install or uninstall event names this package. On destroy, the download task registered under
 * the button's id is removed.
 */
package com.seldeno.next.search.other.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.AppDetailBean;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.ImageLoaderUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.download.DownloadController;
import com.seldeno.next.download.DownloadNotifier;
import com.seldeno.next.download.DownloadTaskRegistry;

import io.reactivex.functions.Consumer;

/**
 * 应用详情：名称、图标、大小、版本、简介和下载按钮
 */
public class AppDetailActivity extends BaseActivity {
    private LoadingTip loadingTip;
    private View contentLayout;
    private ImageView iconView;
    private TextView nameView;
    private TextView infoView;
    private TextView descView;
    private Button downloadBtn;
    private String packageName;
    private String source;
    private String classCode;
    /**
     * Null until the first successful load; the refresh consumer checks it, so a controller is
     * never built without a download url.
     */
    private AppDetailBean appDetail;
    /**
     * Replaced rather than updated on each load and on each matching install or uninstall event;
     * clicks always reach the newest instance.
     */
    private DownloadController controller;

    @Override
    public int getLayoutId() {
        return R.layout.e_activity_app_detail;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        packageName = getIntent().getStringExtra("packageName");
        source = getIntent().getStringExtra("source");
        classCode = getIntent().getStringExtra("classCode");
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_app_detail);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getString(R.string.app_detail_title));
        loadingTip = (LoadingTip) findViewById(R.id.app_detail_tip);
        contentLayout = findViewById(R.id.app_detail_content);
        iconView = (ImageView) findViewById(R.id.app_detail_icon);
        nameView = (TextView) findViewById(R.id.app_detail_name);
        infoView = (TextView) findViewById(R.id.app_detail_info);
        descView = (TextView) findViewById(R.id.app_detail_desc);
        downloadBtn = (Button) findViewById(R.id.app_detail_btn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.handleClick();
            }
        });
        loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                loadAppDetail();
            }
        });
        // 本应用安装、卸载后刷新按钮
        Consumer<String> refresh = new Consumer<String>() {
            @Override
            public void accept(String pkg) {
                // Events for other packages are ignored. Events that arrive before the details
                // have loaded are also ignored.
                if (pkg.equals(packageName) && appDetail != null) {
                    initController();
                }
            }
        };
        // Both events share one consumer, so installing and uninstalling this package take the
        // same path.
        mRxManager.on("APP_ADD_EVENT", refresh);
        mRxManager.on("RXBUS_UNINSTALL_APP_REFRESH_DETAIL", refresh);
        loadAppDetail();
    }

    private void loadAppDetail() {
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        // The request goes through the project's io_main transformer and is added to mRxManager
        // together with the event listeners.
        mRxManager.add(Api.getDefault(4099).getAppDetail(Api.getCacheControl(), packageName)
                .compose(RxSchedulers.<AppDetailBean>io_main())
                .subscribeWith(new RxSubscriber<AppDetailBean>(mContext, false) {
                    @Override
                    protected void _onNext(AppDetailBean bean) {
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        showAppDetail(bean);
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                        // netError shows the reload option, and the reload listener set in
                        // initView then calls loadAppDetail again.
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError);
                    }
                }));
    }

    private void showAppDetail(final AppDetailBean bean) {
        // Stored first because initController and the refresh consumer read the download url and
        // name from it.
        appDetail = bean;
        contentLayout.setVisibility(View.VISIBLE);
        nameView.setText(bean.getName());
        infoView.setText(getString(R.string.app_detail_info, bean.getSize(), bean.getVersionName()));
        descView.setText(bean.getDescription());
        // The controller is built before the icon request, so the button is ready while the icon
        // is still loading.
        initController();
        mRxManager.add(ImageLoaderUtils.displayImage(iconView, bean.getIcon()));
    }

    private void initController() {
        // source and classCode come from the intent and the other values from the loaded details;
        // each rebuild also creates a new DownloadNotifier.
        controller = new DownloadController(this, appDetail.getDownloadUrl(), packageName, appDetail.getName(),
                appDetail.getIcon(), source, classCode, downloadBtn, new DownloadNotifier(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registry entry is keyed by the button's layout id, the same id every instance of
        // this screen uses.
        DownloadTaskRegistry.remove(R.id.app_detail_btn);
    }
}
