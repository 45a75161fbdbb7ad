/*
 * Runs the model's widget request and routes the outcome to the view. A list goes to
 * returnWidgetData; a failure is logged and its message is passed to returnWidgetDataError.
 */
package com.seldeno.next.service.widget.presenter;

import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.service.widget.contract.SearchWidgetServiceContract;

import java.util.List;

public class SearchWidgetServicePresenter extends SearchWidgetServiceContract.Presenter {

    @Override
    public void requestWidgetData() {
        // subscribeWith returns the subscriber itself, and that subscriber is registered in
        // mRxManage along with the presenter's other subscriptions.
        mRxManage.add(mModel.getWidgetDataList().subscribeWith(new RxSubscriber<List<WidgetDataBean>>(mContext, false) {
            @Override
            protected void _onNext(final List<WidgetDataBean> result) {
                mView.returnWidgetData(result);
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge("获取widget轮播数据失败！");
                mView.returnWidgetDataError(message);
            }
        }));
    }
}
