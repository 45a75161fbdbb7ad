/*
 * The Presenter's requestForAdConfigInfo pulls a Flowable from Model.getAdConfig and reports to
 * View through saveAdConfigInfo on success or getAdConfigFailed on error.
 */
package com.seldeno.next.ad.config.contract;

import android.content.Context;

import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import java.util.List;

import io.reactivex.Flowable;

/**
 * 广告配置的 View、Model、Presenter
 */
public interface AdConfigContract {

    interface View {
        void saveAdConfigInfo(List<AdConfigBean> adConfigs);

        /**
         * isNetError is true when the failure happened with no network connection.
         */
        void getAdConfigFailed(boolean isNetError);
    }

    interface Model extends BaseModel {
        Flowable<List<AdConfigBean>> getAdConfig();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestForAdConfigInfo(Context context, boolean showDialog);
    }
}
