/*
 * Keeps the news channel list in sync and loads the home-active entries for the news main page.
 * requestLatestNewsChannels compares the server's update time with the one stored in preferences
 * and checks the local row count. From those two facts it either just stops loading or calls
 * saveServerNewsChannels. A save either hands the saved list to the view or broadcasts
 * "NEWS_CHANNEL_UPDATE". Every subscription is added to mRxManage so they can be disposed
 * together.
 */
package com.seldeno.next.news.main.presenter;

import android.text.TextUtils;

import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.news.main.contract.NewsMainContract;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 新闻主页类
 *
 */

public class NewsMainPresenter extends NewsMainContract.Presenter {

    @Override
    public void requestLatestNewsChannels() {

        // Example: the stored time is "A" and the server sends "A" with 0 local rows, so the
        // channels are saved and shown. The stored time is "A" and the server sends "B" with 5
        // local rows, so "B" and the red-dot flag are stored, loading stops, and the save
        // broadcasts an update.
        mModel.requestLatestNewsChannels().subscribe(new Observer<NewsChannelBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mRxManage.add(d);
            }

            @Override
            public void onNext(NewsChannelBean value) {
                //存贮更新时间并获取比对
                String lastUpdateTime = PrefsUtil.getInstance().getString("channel_updata_time_key", "");
                String updateDt = value.getUpdateDT();
                //判断updateDt
                if (TextUtils.isEmpty(updateDt) || value.getGroup().size() == 0) {
                    mView.stopLoading();
                } else {
                    // A synchronous database count, run on the main thread because this callback
                    // is delivered there.
                    long count = mModel.queryNewsChannelCount();
                    if (lastUpdateTime.equals(updateDt)) {//没有更新
                        //count==0的时候，需要再次获取数据加载
                        if (value.getGroup().size() > 0 && count == 0) {
                            saveServerNewsChannels(value, true);
                        } else {
                            mView.stopLoading();
                        }
                    } else {
                        //存入时间 存入红点
                        PrefsUtil.getInstance().putString("channel_updata_time_key", updateDt);
                        PrefsUtil.getInstance().putBoolean("channel_reddot_key", true);
                        // No local rows means nothing is on screen yet, so the save must also hand
                        // the list to the view.
                        if (count == 0) {//本地没有需要加载
                            saveServerNewsChannels(value, true);
                        } else {//需要更新
                            // Local channels are already shown, so loading stops at once and the
                            // save runs in the background, ending in a broadcast rather than a
                            // redraw.
                            mView.stopLoading();
                            saveServerNewsChannels(value, false);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure only logs and stops loading, so the channels already shown
                // stay in place.
                LogUtils.loge(e.getMessage());
                mView.stopLoading();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void saveServerNewsChannels(NewsChannelBean response, final boolean isLoad) {
        // Saves the channel group, then shows the saved list when isLoad is true, or posts
        // "NEWS_CHANNEL_UPDATE" when it is false.
        mModel.saveLatestNewsChannels(response.getGroup()).subscribe(new Observer<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mRxManage.add(d);
            }

            @Override
            public void onNext(List<NewsChannelBean.ChannelBean> value) {
                //添加红点
                mView.addNewsChannelBadge(true);
                if (isLoad) {
                    mView.returnMineNewsChannels(value);
                } else {
                    //发送更新监听
                    mRxManage.post("NEWS_CHANNEL_UPDATE", true);
                }
                mView.stopLoading();
            }

            @Override
            public void onError(Throwable e) {
                // On a failed save the error tip is shown, but stopLoading is not called here.
                mView.showErrorTip(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void lodeMineChannelsData() {
        // Reads the stored channels from the database, then passes them to the view and stops
        // loading.
        mRxManage.add(mModel.lodeMineNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> channelBeanList) {
                mView.returnMineNewsChannels(channelBeanList);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                // The view gets the fixed string "cache" instead of the error message.
                mView.showErrorTip("cache");
            }
        }));
    }

    @Override
    public void getHomeActiveDataRequest(String locationFlag) {
        // The location flag is passed through unchanged; on success the list goes to the view and
        // loading stops.
        mRxManage.add(mModel.getHomeActiveData(locationFlag).subscribeWith(new RxSubscriber<List<WidgetDataBean>>(mContext,false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<WidgetDataBean> dataBeanList) {
                mView.returnHomeActiveData(dataBeanList);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String errorMsg) {
                // Errors go to showHomeActiveError, and stopLoading is not called on this path.
                mView.showHomeActiveError(errorMsg);
            }
        }));
    }

    @Override
    public void homeActiveReportRequest(int id,String category,final int reportType) {
        // The report's result is only logged, with an extra line when the status is 200, and
        // errors are ignored, so nothing on screen changes.
        mRxManage.add(mModel.homeActiveReport(id,category,reportType).subscribeWith(new RxSubscriber<BaseResponseInfo>(mContext, false) {
            @Override
            protected void _onNext(BaseResponseInfo baseResponseInfo) {
                LogUtils.loge("baseResponseInfo:" + baseResponseInfo.toString());
                if(baseResponseInfo.getStatus() == 200){
                    LogUtils.loge("首页活动上报成功:" + baseResponseInfo.toString() + ",reportType:" + reportType);
                }
            }

            @Override
            protected void _onError(String message) {

            }
        }));
    }
}
