/*
 * Defines the MVP contract for the news main page. The Model fetches news channels from the
 * server, stores them, reads them back from the database, counts them, and fetches and reports
 * "home active" entries. The View receives the channel list, the badge state and the home-active
 * results or errors. The Presenter, typed on both of them through BasePresenter, turns requests
 * into Model calls and View updates.
 */
package com.seldeno.next.news.main.contract;

import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * 新闻主页契约类
 *
 */

public interface NewsMainContract {


    /**
     * queryNewsChannelCount is the only synchronous member; every other method returns a stream
     * that does its work only when subscribed.
     */
    interface Model extends BaseModel {

        //获取最新的新闻频道信息
        Observable<NewsChannelBean> requestLatestNewsChannels();

        //将获取到的新闻频道信息存入数据库
        Observable<List<NewsChannelBean.ChannelBean>> saveLatestNewsChannels(List<NewsChannelBean.ChannelBean> channelBeanList);

        //获取本地记录的频道信息
        Flowable<List<NewsChannelBean.ChannelBean>> lodeMineNewsChannels();

        //查询数据库中的记录条目数
        Long queryNewsChannelCount();

        //获得宿主List
        Flowable<List<WidgetDataBean>> getHomeActiveData(String locationFlag);

        //宿主点击信息上报
        Flowable<BaseResponseInfo> homeActiveReport(int id, String category,int flag);
    }

    /**
     * Every callback carries finished data or an error message, so the view never has to subscribe
     * to anything itself.
     */
    interface View extends BaseView {
        //显示返回的我的频道数据
        void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> channelBeans);

        //添加红点
        void addNewsChannelBadge(boolean isAdd);

        //展示返回宿主的点击数据
        void returnHomeActiveData(List<WidgetDataBean> dataBeanList);

        //展示返回宿主点击数据时报错
        void showHomeActiveError(String errorMsg);
    }

    /**
     * requestLatestNewsChannels decides whether to call saveServerNewsChannels, which is protected
     * so that only the presenter itself starts a save.
     */
    abstract class Presenter extends BasePresenter<NewsMainContract.View, NewsMainContract.Model> {

        public abstract void requestLatestNewsChannels();

        /**
         * 将获取到的新闻频道数据存入数据库
         *
         * @param response
         * @param isLoad  是否需要加载
         */
        protected abstract void saveServerNewsChannels(NewsChannelBean response, boolean isLoad);

        //页面启动，加载我的频道数据
        public abstract void lodeMineChannelsData();

        //获取宿主数据
        public abstract void getHomeActiveDataRequest(String locationFlag);

        //宿主点击信息上报
        public abstract void homeActiveReportRequest(int id, String category,int flag);
    }
}
