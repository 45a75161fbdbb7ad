/*
 * Handles a tap on a news-list item whose type is exactly local_AD: it reports an advert statistic
 * with action 1, then opens the item's detail URL in WebSearchActivity. Items of any other type
 * return false untouched, so the caller can handle them another way.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.content.Intent;

import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.search.web.ui.WebSearchActivity;

/**
 * 新闻列表中本地广告（local_AD）的点击：上报后在 WebSearchActivity 打开其详情地址
 */
public class LocalAdHandler {

    /**
     * @return 是本地广告并已处理时为 true
     */
    public boolean handleLocalAd(Context context, NewsMixedListBean.NewsMixedBean bean, int eventId, String piecetype, boolean isHome) {
        if (!"local_AD".equals(bean.getType())) {
            return false;
        }
        StatisticsReporter.reportAdvertStatistics(eventId, piecetype, bean.getAdSourceType(), bean.getNid(), 1);
        Intent intent = new Intent(context, WebSearchActivity.class);
        intent.putExtra("webUrl", bean.getDetailUrl());
        // Only one of the two boolean extras is set, chosen by isHome.
        intent.putExtra(isHome ? "FromHomeNews" : "FromHotWords", true);
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; starting from a
        // non-Activity context without that flag throws on Android.
        context.startActivity(intent);
        return true;
    }
}
