/*
 * Implements the news main Model by combining network calls with a local channel database. Each
 * network call goes through Api.getDefault(4099) with Api.getCacheControl() as its cache header.
 * Database work goes through the ChannelDbHelper singleton. Channel reads are wrapped in a
 * Flowable so the query runs only when the presenter subscribes, while the count query runs at
 * once on the calling thread.
 */
package com.seldeno.next.news.main.model;

import com.seldeno.next.db.ChannelDbHelper;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.news.main.contract.NewsMainContract;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 新闻主页面model类
 *
 */

public class NewsMainModel implements NewsMainContract.Model {

    @Override
    public Observable<NewsChannelBean> requestLatestNewsChannels() {
        // Runs on the io scheduler and delivers on the Android main thread, so the presenter's
        // callbacks may touch the view directly.
        return Api.getDefault(4099).getNewsChannel(Api.getCacheControl())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<List<NewsChannelBean.ChannelBean>> saveLatestNewsChannels(List<NewsChannelBean.ChannelBean> channelBeanList) {
        // Scheduling for the insert is left to whatever Observable insertChannelList returns.
        return getDbHelper().insertChannelList(channelBeanList);
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> lodeMineNewsChannels() {
        // The query runs inside subscribe, so each subscription reads the table fresh, emits one
        // list and completes. LATEST backpressure keeps only the newest list if the subscriber
        // falls behind.
        return Flowable.create(new FlowableOnSubscribe<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NewsChannelBean.ChannelBean>> e) throws Exception {
                List<NewsChannelBean.ChannelBean> channelBeanList = getDbHelper().queryChannelList(true);
                e.onNext(channelBeanList);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(RxSchedulers.io_main());
    }

    @Override
    public Long queryNewsChannelCount() {
        // Blocks the calling thread; the presenter calls it from inside a main-thread callback.
        return getDbHelper().queryTableCount("news_channel_table");
    }

    private ChannelDbHelper getDbHelper() {
        return ChannelDbHelper.getSingleton();
    }

    @Override
    public Flowable<List<WidgetDataBean>> getHomeActiveData(String locationFlag) {
        // Scheduling comes from the RxSchedulers.io_main transformer, not from explicit
        // subscribeOn and observeOn calls.
        return Api.getDefault(4099).getHomeActiveData(Api.getCacheControl(), locationFlag).compose(RxSchedulers.<List<WidgetDataBean>>io_main());
    }

    @Override
    public Flowable<BaseResponseInfo> homeActiveReport(int id,String category,int flag) {
        // The caller's flag goes straight through as the request's last argument.
        return Api.getDefault(4099).homeActiveClickReport(Api.getCacheControl(),id,category,flag).compose(RxSchedulers.<BaseResponseInfo>io_main());
    }
}
