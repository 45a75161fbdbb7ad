package com.seldeno.next.callback;

import android.os.Bundle;

/**
 * 搜索结果条目的点击回调，由 SearchFragment 实现
 */
public interface SearchCallback {

    //把词放进搜索框
    void showWordInSearchBar(String word);

    //打开网址
    void searchUrlWithWeb(String url, Bundle bundle);

    //用搜索引擎搜索关键字
    void searchKeyWordWithWeb(String target, Bundle bundle, boolean isInput);

    //搜索入口：0 新闻，其余网页
    void searchByEntrance(int type);

    //搜索新闻
    void searchNews(String target, Bundle bundle);
}
