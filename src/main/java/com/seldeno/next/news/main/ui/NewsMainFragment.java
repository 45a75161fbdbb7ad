/*
 * News home page: a search box that opens the side menu, a strip of channel tabs, and a paged news
 * list whose header row shows home activities. The presenter delivers channels to
 * returnMineNewsChannels, which rebuilds the strip and calls selectChannel. A changed channel
 * starts the NewsListLoader with a new NewListAdapter, and each page request reads channelId. Bus
 * events on mRxManager reload the channels or refresh the list, and each finished load reports to
 * the menu bar through refreshBar. initView assigns loader and channelStrip before the presenter
 * requests, because the channel callback uses both.
 */
package com.seldeno.next.news.main.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.NewsListLoader;
import com.seldeno.next.listener.RefreshCallback;
import com.seldeno.next.listener.RefreshableBar;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.news.main.contract.NewsMainContract;
import com.seldeno.next.news.main.model.NewsMainModel;
import com.seldeno.next.news.main.presenter.NewsMainPresenter;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

/**
 * 新闻主页：搜索框、频道栏、新闻列表（头部行显示首页活动）
 */
public class NewsMainFragment extends BaseFragment<NewsMainPresenter, NewsMainModel> implements NewsMainContract.View, RefreshCallback {
    /**
     * 首页活动的位置标记，也作为点击上报的类别
     */
    private static final String HOME_ACTIVE_LOCATION = "home";

    /**
     * Set by the host and may stay null; onLoaded checks before reporting.
     */
    private RefreshableBar refreshBar;
    private LinearLayout channelStrip;
    private View channelDot;
    private IRecyclerView newsList;
    private NewsListLoader loader;
    /**
     * Starts at -1, so the first real channel always counts as a change and triggers a load.
     */
    private int channelId = -1;
    /**
     * Makes the search-panel unlock in onLoaded run once per fragment instance.
     */
    private boolean firstLoaded = false;

    public void setRefreshFinishCb(RefreshableBar refreshBar) {
        this.refreshBar = refreshBar;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.b_fragment_news_main;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
        // Fetches the channels again; returnMineNewsChannels keeps the current channel if it is
        // still in the list.
        mRxManager.on("NEWS_CHANNEL_CHANGED", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                mPresenter.lodeMineChannelsData();
            }
        });
        // Lets other screens trigger the same refresh as onManualRefresh.
        mRxManager.on("NEWS_START_REFRESH", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                onManualRefresh();
            }
        });
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.search_using_edittext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsParentFragment.getMenuController().openMenu(true);
            }
        });
        channelStrip = (LinearLayout) view.findViewById(R.id.b_channel_strip);
        channelDot = view.findViewById(R.id.b_channel_dot);
        // The red dot starts from the stored flag; a click on any channel tab clears it both in
        // storage and on screen.
        addNewsChannelBadge(PrefsUtil.getInstance().getBoolean("channel_reddot_key", false));
        newsList = (IRecyclerView) view.findViewById(R.id.b_news_list);
        loader = new NewsListLoader(newsList, mRxManager, "news_ad_config") {
            @Override
            protected Flowable<NewsMixedListBean> request(int page) {
                // channelId is read when each page is requested, so pages after a channel switch
                // use the new channel.
                return Api.getDefault(4099).getNewsList(Api.getCacheControl(), channelId, page);
            }

            @Override
            protected void onLoaded(NewsMixedListBean bean) {
                if (refreshBar != null) {
                    // Reports the finished load for the news button, with isRotate false.
                    refreshBar.onBtnRefresh(R.id.img_news, false);
                }
                // 第一次加载结束后才加载搜索面板，并允许右滑打开它
                if (!firstLoaded) {
                    firstLoaded = true;
                    mRxManager.post("ENABLE_LOAD_SEARCH", true);
                    NewsParentFragment.getMenuController().interceptTouch(true);
                }
            }
        };
        newsList.setOnRefreshListener(loader);

        mPresenter.lodeMineChannelsData();
        mPresenter.requestLatestNewsChannels();
        mPresenter.getHomeActiveDataRequest(HOME_ACTIVE_LOCATION);
    }

    @Override
    public void onManualRefresh() {
        loader.refresh();
    }

    /**
     * 频道栏换成这些频道；当前频道仍在时保留，否则选第一个
     */
    @Override
    public void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> channelBeans) {
        channelStrip.removeAllViews();
        // Defaults to the first channel, or -1 for an empty list; the loop below switches to the
        // current channel if it is still present. Example: current 7 with channels 3, 7 and 9
        // keeps 7 and reloads nothing. Current 5 switches to 3 and starts a new load.
        int selected = channelBeans.isEmpty() ? -1 : channelBeans.get(0).getChannelId();
        for (final NewsChannelBean.ChannelBean channel : channelBeans) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.b_item_tab, channelStrip, false);
            tab.setText(channel.getChannelName());
            // selectChannel compares this tag against the id to highlight the chosen tab.
            tab.setTag(channel.getChannelId());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtil.getInstance().putBoolean("channel_reddot_key", false);
                    addNewsChannelBadge(false);
                    selectChannel(channel.getChannelId());
                }
            });
            channelStrip.addView(tab);
            if (channel.getChannelId() == channelId) {
                selected = channelId;
            }
        }
        selectChannel(selected);
    }

    private void selectChannel(int id) {
        for (int i = 0; i < channelStrip.getChildCount(); i++) {
            View tab = channelStrip.getChildAt(i);
            // The tag holds a boxed Integer and equals boxes id, so tags match by value; an id not
            // in the strip leaves every tab unselected.
            tab.setSelected(tab.getTag().equals(id));
        }
        // Choosing the current channel again only refreshes the highlight. Only a different id
        // replaces the adapter and starts a load.
        if (id != channelId) {
            channelId = id;
            loader.start(new NewListAdapter(getContext(), id, "youlike", this));
        }
    }

    @Override
    public void addNewsChannelBadge(boolean isAdd) {
        channelDot.setVisibility(isAdd ? View.VISIBLE : View.GONE);
    }

    /**
     * 头部行显示首页活动的标题；点击时像桌面 widget 一样交给搜索面板处理，并上报
     */
    @Override
    public void returnHomeActiveData(List<WidgetDataBean> dataBeanList) {
        LinearLayout header = newsList.getHeaderContainer();
        // Cleared first, so each delivery replaces the header row instead of adding to it.
        header.removeAllViews();
        for (final WidgetDataBean bean : dataBeanList) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.b_item_tab, header, false);
            item.setText(bean.getTitle());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRxManager.post("widgetFlag", bean);
                    // The bean's code must be a decimal integer string, or parseInt throws in this
                    // handler after the widgetFlag post has already gone out.
                    mPresenter.homeActiveReportRequest(Integer.parseInt(bean.getCode()), HOME_ACTIVE_LOCATION, 1);
                }
            });
            header.addView(item);
        }
    }

    @Override
    public void showHomeActiveError(String errorMsg) {
        LogUtils.loge("首页活动获取失败：" + errorMsg);
    }

    /**
     * 频道的加载没有单独的加载提示
     */
    @Override
    public void stopLoading() {
    }

    @Override
    public void showErrorTip(String msg) {
        LogUtils.loge("频道加载失败：" + msg);
    }
}
