/*
 * Drives paged news loading into an IRecyclerView and the adapter given to start. Every load asks
 * for page + 1 and advances page only when the result, after ads are inserted, is non-empty. A
 * result is dropped when the adapter has been replaced since its request, so a late response for
 * an old adapter cannot land in the new one. Each finished load ends the list's refresh and
 * load-more states and calls onLoaded.
 */
package com.seldeno.next.irecyclerview;

import com.seldeno.next.ad.AdProviderManager;
import com.seldeno.next.ad.AdSourceHelper;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;

/**
 * 把后台的新闻分页接到 IRecyclerView：加载更多把下一页接在末尾；刷新取下一页，
 * 新条目放在最上面，其后一行 REFRESH_FLAG，再接原有条目（旧的 REFRESH_FLAG 去掉）。
 */
public abstract class NewsListLoader implements IRecyclerView.OnRefreshListener, IRecyclerView.OnLoadMoreListener {
    private final IRecyclerView list;
    private final RxManager rxManager;
    private final String adConfigName;   // 列表的广告配置名（news_ad_config / video_ad_config），null 时不插广告
    private MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> adapter;
    /**
     * Number of pages already received; start resets it to 0 so the next request is page 1.
     */
    private int page;

    public NewsListLoader(IRecyclerView list, RxManager rxManager, String adConfigName) {
        this.list = list;
        this.rxManager = rxManager;
        this.adConfigName = adConfigName;
        // Only the load-more listener is set here; nothing in this class registers it as the
        // refresh listener.
        list.setOnLoadMoreListener(this);
    }

    /**
     * 后台的第 page 页（从 1 开始）
     */
    protected abstract Flowable<NewsMixedListBean> request(int page);

    /**
     * 每次加载结束后调用，失败时 bean 为 null
     */
    protected abstract void onLoaded(NewsMixedListBean bean);

    /**
     * 换上新的适配器（如切换频道），从第一页开始加载
     */
    public void start(MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> adapter) {
        this.adapter = adapter;
        page = 0;
        list.setIAdapter(adapter);
        // Shows the refresh row while page 1 loads; load(false) appends, which on the fresh
        // adapter fills it from empty.
        list.setRefreshing(true);
        // Starts ad requests for this list's config before the first page, so ads can be ready
        // when insertAds runs.
        AdSourceHelper.getInstance().startAdRequests(AdProviderManager.getInstance().getAdConfig(adConfigName));
        load(false);
    }

    /**
     * 第 k 条广告放在本页上一条广告之后、配置允许的第一个位置，取该位置第一个有广告的广告源；
     * 某条没有位置或没有广告时停止
     */
    private void insertAds(List<NewsMixedListBean.NewsMixedBean> items) {
        if (adConfigName == null) {
            return;
        }
        // Both the list's own config and the default config are passed to the position check.
        AdConfigBean small = AdProviderManager.getInstance().getAdConfig(adConfigName);
        AdConfigBean big = AdProviderManager.getInstance().getAdConfig("default");
        // Next candidate index in items; it only moves forward, so ads are placed in order and
        // each index is tried at most once per page.
        int position = 0;
        // Counts ads on this page from 1; stops at the first k that has no allowed position or no
        // ad.
        for (int k = 1; ; k++) {
            AdConfigBean.AdPlaceInfo place = null;
            // Tries indexes until one is allowed for ad k; position ends one past the chosen
            // index.
            while (place == null && position < items.size()) {
                place = AdSourceHelper.getInstance().isEnableToInsertAd(big, small, k, position++);
            }
            NewsMixedListBean.NewsMixedBean ad = null;
            // Takes the first ad source in the place's list that yields an ad.
            for (int i = 0; place != null && ad == null && i < place.getList().size(); i++) {
                ad = AdSourceHelper.getInstance().getNewsAdBean(place.getList().get(i), null, null, "video_ad_config".equals(adConfigName));
            }
            if (ad == null) {
                return;
            }
            // Inserts before the item at the chosen index: chosen index 3 leaves position at 4,
            // the ad goes to index 3 and pushes the old item to 4, which is where the next search
            // resumes.
            items.add(position - 1, ad);
        }
    }

    /**
     * For refreshes started by the caller the row is opened here; onRefresh skips this because the
     * pull has already opened it.
     */
    public void refresh() {
        list.setRefreshing(true);
        load(true);
    }

    @Override
    public void onRefresh() {
        load(true);
    }

    @Override
    public void onLoadMore() {
        load(false);
    }

    private void load(final boolean isRefresh) {
        // Captures the adapter current at request time for the stale checks below.
        final MultiItemRecycleViewAdapter<NewsMixedListBean.NewsMixedBean> target = adapter;
        // Added to rxManager so the request is tracked with the caller's other subscriptions.
        rxManager.add(request(page + 1).compose(RxSchedulers.<NewsMixedListBean>io_main())
                .subscribeWith(new RxSubscriber<NewsMixedListBean>(list.getContext(), false) {
                    @Override
                    protected void _onNext(NewsMixedListBean bean) {
                        if (target != adapter) {
                            return;
                        }
                        // Null data is treated as an empty page.
                        List<NewsMixedListBean.NewsMixedBean> items = bean.getData() != null ? bean.getData() : new ArrayList<NewsMixedListBean.NewsMixedBean>();
                        insertAds(items);
                        // An empty page leaves page unchanged, so the next load asks for the same
                        // page again.
                        if (!items.isEmpty()) {
                            page++;
                        }
                        // Refresh with new items on a non-empty list: new [A, B] over old [C,
                        // REFRESH_FLAG, D] gives [A, B, REFRESH_FLAG, C, D]. A refresh into an
                        // empty list just appends.
                        if (isRefresh && !items.isEmpty() && adapter.getItemCount() > 0) {
                            List<NewsMixedListBean.NewsMixedBean> all = new ArrayList<>(items);
                            NewsMixedListBean.NewsMixedBean refreshRow = new NewsMixedListBean.NewsMixedBean();
                            refreshRow.setType("REFRESH_FLAG");
                            all.add(refreshRow);
                            for (NewsMixedListBean.NewsMixedBean old : adapter.getAll()) {
                                if (!"REFRESH_FLAG".equals(old.getType())) {
                                    all.add(old);
                                }
                            }
                            adapter.replaceAll(all);
                            list.scrollToPosition(0);
                        } else {
                            adapter.addAll(items);
                        }
                        list.setRefreshing(false);
                        // Ends the load-more state; further pages are requested only while the
                        // response reports more.
                        list.setLoadMoreEnabled(bean.isHasMore());
                        onLoaded(bean);
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge("新闻加载失败：" + message);
                        if (target == adapter) {
                            list.setRefreshing(false);
                            // After an error load more stays enabled, so scrolling to the end
                            // retries the same page.
                            list.setLoadMoreEnabled(true);
                            onLoaded(null);
                        }
                    }
                }));
    }
}
