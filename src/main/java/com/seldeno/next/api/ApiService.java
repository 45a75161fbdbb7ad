/*
 * Declares the backend's GET endpoints for Retrofit. Each returns an Rx stream whose body Gson
 * maps into the bean type shown, and each takes the Cache-Control header, normally
 * Api.getCacheControl(). Only getNewsChannel returns an Observable; the rest are Flowable. No
 * request is sent until the stream is subscribed.
 */
package com.seldeno.next.api;

import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AppDetailBean;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.bean.UpgradeInfoBean;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 后台接口
 */
public interface ApiService {

    @GET("news/channels")
    Observable<NewsChannelBean> getNewsChannel(@Header("Cache-Control") String cacheControl);

    @GET("news/list")
    Flowable<NewsMixedListBean> getNewsList(@Header("Cache-Control") String cacheControl, @Query("channelId") int channelId, @Query("page") int page);

    @GET("news/search")
    Flowable<NewsMixedListBean> searchNews(@Header("Cache-Control") String cacheControl, @Query("keyword") String keyword, @Query("page") int page);

    @GET("home/active")
    Flowable<List<WidgetDataBean>> getHomeActiveData(@Header("Cache-Control") String cacheControl, @Query("locationFlag") String locationFlag);

    /**
     * Sends the clicked item's id, category and flag as query parameters and gets back only a
     * status.
     */
    @GET("report/homeActive")
    Flowable<BaseResponseInfo> homeActiveClickReport(@Header("Cache-Control") String cacheControl, @Query("id") int id, @Query("category") String category, @Query("flag") int flag);

    @GET("widget/words")
    Flowable<List<WidgetDataBean>> getWidgetData(@Header("Cache-Control") String cacheControl);

    @GET("search/suggest")
    Flowable<List<SearchMatchedBean>> getSearchSuggestions(@Header("Cache-Control") String cacheControl, @Query("keyword") String keyword);

    @GET("search/engines")
    Flowable<EngineListBean> getEngineList(@Header("Cache-Control") String cacheControl);

    @GET("app/detail")
    Flowable<AppDetailBean> getAppDetail(@Header("Cache-Control") String cacheControl, @Query("packageName") String packageName);

    /**
     * The list AdConfigModel fetches; each element is AdConfigBean JSON.
     */
    @GET("ad/config")
    Flowable<List<AdConfigBean>> getAdConfig(@Header("Cache-Control") String cacheControl);

    /**
     * AppUpdateManager.checkUpgrade reads this and compares the returned versionCode with the
     * installed one.
     */
    @GET("app/upgrade")
    Flowable<UpgradeInfoBean> getUpgradeInfo(@Header("Cache-Control") String cacheControl);

    /**
     * Each map entry becomes one query parameter, so the caller decides the full parameter set.
     */
    @GET("report/statistics")
    Flowable<BaseResponseInfo> reportStatistics(@Header("Cache-Control") String cacheControl, @QueryMap Map<String, String> params);

    @GET("report/download")
    Flowable<BaseResponseInfo> reportDownload(@Header("Cache-Control") String cacheControl, @QueryMap Map<String, String> params);
}
