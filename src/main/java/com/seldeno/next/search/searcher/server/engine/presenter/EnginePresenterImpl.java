/*
 * Asks the model for the latest engine list and hands the engines from the reply to the view. The
 * subscription is kept in mRxManage, and a failure is only logged.
 */
package com.seldeno.next.search.searcher.server.engine.presenter;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;

public class EnginePresenterImpl extends EngineContract.Presenter {

    @Override
    public void getLatestEngineData() {
        mRxManage.add(mModel.requestEngineList().subscribeWith(new RxSubscriber<EngineListBean>(mContext, false) {
            @Override
            protected void _onNext(EngineListBean engineListBean) {
                // The list from the reply is passed on unchanged, empty or not.
                mView.saveEngineData(engineListBean.getList());
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge("获取搜索引擎失败：" + message);
            }
        }));
    }
}
