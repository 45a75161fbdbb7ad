/*
 * requestForAdConfigInfo subscribes to mModel.getAdConfig and registers the subscription in
 * mRxManage; the list goes to mView.saveAdConfigInfo, and any error goes to
 * mView.getAdConfigFailed.
 */
package com.seldeno.next.ad.config.presenter;

import android.content.Context;

import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.NetWorkUtils;

import java.util.List;

/**
 * 请求广告配置，结果在主线程交给 View；onDestroy 时取消未完成的请求
 */
public class AdConfigPresenter extends AdConfigContract.Presenter {
    @Override
    public void requestForAdConfigInfo(Context context, boolean showDialog) {
        mRxManage.add(mModel.getAdConfig().subscribeWith(new RxSubscriber<List<AdConfigBean>>(context, showDialog) {
            @Override
            protected void _onNext(List<AdConfigBean> adConfigs) {
                mView.saveAdConfigInfo(adConfigs);
            }

            @Override
            protected void _onError(String message) {
                // Connectivity is checked with the presenter's mContext, not the context argument;
                // any error while offline is reported as a network error.
                mView.getAdConfigFailed(!NetWorkUtils.hasNetwork(mContext));
            }
        }));
    }
}
