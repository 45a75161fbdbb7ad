/*
 * Mine page: the settings row opens SettingActivity, and the settings and download rows can carry
 * badges. The badge setters may run before the layout exists. Each one records its request in a
 * flag first and returns while rootView is null; initView then replays the flagged setters. Each
 * badge is created the first time it is shown and reused afterwards.
 */
package com.seldeno.next.mine.ui;

import android.view.Gravity;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.badge.Badge;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadManager;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.ui.SettingActivity;

import java.util.List;

/**
 * 我的：下载管理、设置
 */
public class MineFragment extends BaseFragment {
    private Badge newVersionBadge;
    private Badge downloadNumBadge;
    /**
     * HomeActivity 在提交添加本页的事务之前就会要求角标，那时还没有布局，先记下，initView 里再加
     */
    private boolean showNewVersionBadge;
    private boolean showDownloadNumBadge;

    @Override
    protected int getLayoutResource() {
        return R.layout.a_fragment_mine;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.ll_mine_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingActivity.class);
            }
        });
        if (showNewVersionBadge) {
            setMineNewVersionBadge();
        }
        if (showDownloadNumBadge) {
            setMineDownloadNumBadge();
        }
    }

    /**
     * 设置 一栏显示“新”
     */
    public void setMineNewVersionBadge() {
        // Set before the rootView check so initView can repeat the call. Nothing resets it, so
        // every later initView shows the badge again.
        showNewVersionBadge = true;
        if (rootView == null) {
            return;
        }
        if (newVersionBadge == null) {
            newVersionBadge = createBadge(R.id.ll_mine_setting);
        }
        newVersionBadge.setBadgeText("新");
    }

    /**
     * 下载管理 一栏显示下载记录数
     */
    public void setMineDownloadNumBadge() {
        showDownloadNumBadge = true;
        if (rootView == null) {
            return;
        }
        // Reads all download records on every call and shows their count, so calling again
        // refreshes the number; the subscription is handed to mRxManager.
        mRxManager.add(DownloadManager.getRxDownLoad().getTotalDownloadRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(getContext(), false) {
                    @Override
                    protected void _onNext(List<DownloadRecord> records) {
                        if (downloadNumBadge == null) {
                            downloadNumBadge = createBadge(R.id.ll_mine_download);
                        }
                        // Example: three stored records show 3; an empty list shows 0 rather than
                        // hiding the badge.
                        downloadNumBadge.setBadgeText(String.valueOf(records.size()));
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                }));
    }

    /**
     * 角标放在一栏右端箭头的左边
     */
    private Badge createBadge(int targetId) {
        return new BadgeView(getContext()).bindTarget(rootView.findViewById(targetId))
                .setBadgeGravity(Gravity.END | Gravity.CENTER_VERTICAL)
                .setGravityOffset(44, 0, true)
                .setBadgeBackgroundColor(getResources().getColor(R.color.new_version_badge_bg_color));
    }
}
