/*
 * Groups the three roles of the widget data request. Model returns a Flowable of widget entries,
 * and the abstract Presenter, tied to a View and a Model through BasePresenter, starts the
 * request. View then receives either the list or an error message.
 */
package com.seldeno.next.service.widget.contract;

import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.service.widget.bean.WidgetDataBean;

import io.reactivex.Flowable;

import java.util.List;

/**
 * SearchWidget数据源请求
 */
public class SearchWidgetServiceContract {

    public interface Model extends BaseModel {
        /**
         * 请求widget数据
         * @return 轮播数据
         */
        Flowable<List<WidgetDataBean>> getWidgetDataList();
    }

    public interface View {
        /**
         * 返回widget数据
         * @param list 轮播数据
         */
        void returnWidgetData(List<WidgetDataBean> list);

        /**
         * 返回widget数据出错
         */
        void returnWidgetDataError(String error);

    }

    /**
     * Subclasses implement requestWidgetData with the mModel, mView, mContext and mRxManage fields
     * inherited from BasePresenter.
     */
    public static abstract class  Presenter extends BasePresenter<View, Model> {
        /**
         * 请求widget数据
         */
        public abstract void requestWidgetData();
    }
}
