/*
 * Shows the video channel as a paged list. A NewsListLoader fetches each page from the news-list
 * API with channel id 100 and the video_ad_config ad config, and fills a NewListAdapter. Refreshes
 * can come from the list's own pull-to-refresh, the VIDEO_START_REFRESH event on mRxManager, or
 * onManualRefresh from the parent tab. After every load the refresh bar, if one was set, gets
 * img_video and false.
 */
package com.seldeno.next.video.page.ui;

import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.NewsListLoader;
import com.seldeno.next.listener.RefreshCallback;
import com.seldeno.next.listener.RefreshableBar;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

/**
 * 视频频道的列表页
 */
public class VideoFragment extends BaseFragment implements RefreshCallback {
    /**
     * 后台视频频道的 channelId
     */
    public static final int VIDEO_CHANNEL_ID = 100;

    private RefreshableBar refreshBar;
    private NewsListLoader loader;

    public void setRefreshFinishCb(RefreshableBar refreshBar) {
        this.refreshBar = refreshBar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.b_fragment_video;
    }

    @Override
    public void initPresenter() {
        // The handler calls loader.refresh, and loader is created only in initView, so this event
        // must not arrive before the view is built.
        mRxManager.on("VIDEO_START_REFRESH", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onManualRefresh();
            }
        });
    }

    @Override
    protected void initView(View view) {
        // The layout's root view itself must be the IRecyclerView; the cast throws otherwise.
        IRecyclerView videoList = (IRecyclerView) view;
        loader = new NewsListLoader(videoList, mRxManager, "video_ad_config") {
            @Override
            protected Flowable<NewsMixedListBean> request(int page) {
                return Api.getDefault(4099).getNewsList(Api.getCacheControl(), VIDEO_CHANNEL_ID, page);
            }

            @Override
            protected void onLoaded(NewsMixedListBean bean) {
                // refreshBar is null when the parent never set it; loads still complete, only the
                // bar is left alone.
                if (refreshBar != null) {
                    refreshBar.onBtnRefresh(R.id.img_video, false);
                }
            }
        };
        // The loader is the list's refresh listener, so pull-to-refresh, the event and
        // onManualRefresh all go through the same loader.
        videoList.setOnRefreshListener(loader);
        // start is given the adapter only after the listener is attached, so the first load
        // already has its refresh path in place.
        loader.start(new NewListAdapter(getContext(), VIDEO_CHANNEL_ID, "video", this));
    }

    @Override
    public void onManualRefresh() {
        loader.refresh();
    }
}
