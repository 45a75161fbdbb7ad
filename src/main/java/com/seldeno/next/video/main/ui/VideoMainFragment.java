/*
 * Video tab that hosts a single VideoFragment in its container and forwards manual refreshes to
 * it. setRefreshFinishCb must be called before initView, because the bar is handed to the child
 * only when the child is created. A bar set later never reaches it.
 */
package com.seldeno.next.video.main.ui;

import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.listener.RefreshCallback;
import com.seldeno.next.listener.RefreshableBar;
import com.seldeno.next.video.page.ui.VideoFragment;

/**
 * 视频 tab：放一个视频列表页，菜单栏的手动刷新转给它
 */
public class VideoMainFragment extends BaseFragment implements RefreshCallback {
    private RefreshableBar refreshBar;
    private VideoFragment videoFragment;

    public void setRefreshFinishCb(RefreshableBar refreshBar) {
        this.refreshBar = refreshBar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.b_fragment_video_main;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        videoFragment = new VideoFragment();
        videoFragment.setRefreshFinishCb(refreshBar);
        getChildFragmentManager().beginTransaction().add(R.id.b_video_container, videoFragment).commit();
    }

    @Override
    public void onManualRefresh() {
        // videoFragment is created in initView, so a manual refresh before the view exists throws.
        videoFragment.onManualRefresh();
    }
}
