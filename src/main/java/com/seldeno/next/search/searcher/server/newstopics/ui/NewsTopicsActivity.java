/*
 * Shows news search results for a keyword from the intent, with a fixed first row that opens a web
 * search for the same keyword. initView puts that entrance row into the adapter before the
 * NewsListLoader starts. The loader fetches pages through request and reports each load to
 * onLoaded, which picks the loading tip's state from how many rows the adapter holds. The reload
 * option shows loading and asks the loader for another page.
 */
package com.seldeno.next.search.searcher.server.newstopics.ui;

import android.net.Uri;

import com.seldeno.next.R;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.NewsListLoader;
import com.seldeno.next.search.searcher.server.engine.manager.EngineManager;

import java.util.Collections;

import io.reactivex.Flowable;

/**
 * 新闻专题：按关键字搜索新闻，列表第一行是用网页搜索该关键字的入口
 */
public class NewsTopicsActivity extends BaseActivity {
    private String keyword;
    private LoadingTip loadingTip;
    private NewsListLoader loader;

    @Override
    public int getLayoutId() {
        return R.layout.b_activity_news_topics;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        keyword = getIntent().getStringExtra("NewsTopicsKey");
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.b_topics_title);
        titleBar.setTitleText(keyword);
        titleBar.backClickFinish(this);
        loadingTip = (LoadingTip) findViewById(R.id.b_topics_tip);
        loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                // loader is assigned later in initView; this listener only runs after the tip
                // shows an error, and by then the loader exists.
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
                loader.onLoadMore();
            }
        });

        NewsMixedListBean.NewsMixedBean entrance = new NewsMixedListBean.NewsMixedBean();
        // The type string marks this row as the web-search entrance for the adapter.
        entrance.setType("NEWS_ENTRANCE_FLAG");
        entrance.setTitle(getString(R.string.b_topics_web_search, keyword));
        // The keyword is Uri-encoded and appended directly to the engine address, so that address
        // must end where the query value goes; for example, "a b" becomes "a%20b".
        entrance.setDetailUrl(new EngineManager().getEngineAddress() + Uri.encode(keyword));
        final NewListAdapter adapter = new NewListAdapter(this, 0, "topics", null);
        // The entrance row is added before the loader starts, so the item count is always at least
        // 1 and the number of results is the count minus 1.
        adapter.addAll(Collections.singletonList(entrance));

        loader = new NewsListLoader((IRecyclerView) findViewById(R.id.b_topics_list), mRxManager, null) {
            @Override
            protected Flowable<NewsMixedListBean> request(int page) {
                return Api.getDefault(4099).searchNews(Api.getCacheControl(), keyword, page);
            }

            /**
             * 还没有结果（只有入口行）时，为空或失败显示提示，点击重新加载
             */
            @Override
            protected void onLoaded(NewsMixedListBean bean) {
                // More than one row means at least one result has arrived, so once results exist,
                // a later failed or empty page still hides the tip.
                if (adapter.getItemCount() > 1) {
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                } else if (bean == null) {
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError);
                } else {
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError, getString(R.string.b_topics_empty));
                }
            }
        };
        loader.start(adapter);
    }
}
