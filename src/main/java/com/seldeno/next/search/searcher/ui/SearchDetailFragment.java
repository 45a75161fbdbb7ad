/*
 * Builds the suggestion list for the text being typed. Two entrance rows, for news and web search,
 * come first, followed by every installed app whose label contains the text; these appear
 * immediately. Server suggestions are appended when they arrive. currentInput holds the newest
 * text, so a late reply for older text is dropped. The adapter passes row taps to the parent
 * fragment, which must implement SearchCallback.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.adapter.ManualSearchAdapter;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchEntranceBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.callback.SearchCallback;
import com.seldeno.next.callback.SearchDetailListener;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.util.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索详情页：搜索入口、本机应用与后台联想结果
 */
public class SearchDetailFragment extends BaseFragment implements SearchDetailListener {

    private ManualSearchAdapter adapter;
    /** The text of the latest search; a reply for any other text is dropped. */
    private String currentInput;

    @Override
    protected int getLayoutResource() {
        return R.layout.c_fragment_search_detail;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        // The layout's root view must itself be the RecyclerView, or this cast throws.
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ManualSearchAdapter(getContext(), (SearchCallback) getParentFragment());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSearchWithInput(final String input) {
        // Set before the request starts, so replies to earlier text no longer match.
        currentInput = input;
        List<BaseSearchBean> beans = new ArrayList<>();
        // The second argument, 0 for news and 1 for web, tells the two entrance rows apart.
        beans.add(new SearchEntranceBean("搜索新闻：" + input, 0));
        beans.add(new SearchEntranceBean("网页搜索：" + input, 1));
        PackageManager pm = AppContext.getPackManager();
        // Scans every installed application on each call. contains is case-sensitive, so "map"
        // does not match "Maps".
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String label = info.loadLabel(pm).toString();
            if (label.contains(input)) {
                beans.add(new SearchLocalAppBean(label, info.packageName));
            }
        }
        // replaceAll also drops suggestions shown for earlier text.
        adapter.replaceAll(beans);

        mRxManager.add(Api.getDefault(4099).getSearchSuggestions(Api.getCacheControl(), input)
                .compose(RxSchedulers.<List<SearchMatchedBean>>io_main())
                .subscribeWith(new RxSubscriber<List<SearchMatchedBean>>(getContext(), false) {
                    @Override
                    protected void _onNext(List<SearchMatchedBean> matchedBeans) {
                        // If the user types "a" and then "ab", the reply for "a" compares "a" with
                        // "ab" and is discarded.
                        if (input.equals(currentInput)) {
                            // Suggestions are appended after the local rows.
                            adapter.addAll(new ArrayList<BaseSearchBean>(matchedBeans));
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        // On failure, only the entrance rows and local app rows stay in the list.
                        LogUtils.loge("搜索联想失败：" + message);
                    }
                }));
    }
}
