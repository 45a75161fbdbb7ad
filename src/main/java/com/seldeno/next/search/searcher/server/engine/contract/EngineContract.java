/*
 * MVP contract for fetching the search engine list: the model supplies the list as a Flowable, the
 * presenter requests it, and the view receives the engines to store.
 */
package com.seldeno.next.search.searcher.server.engine.contract;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 搜索引擎契约类
 */
public interface EngineContract {

    interface Model extends BaseModel {
        //获取后台的搜索引擎列表
        Flowable<EngineListBean> requestEngineList();
    }

    interface View {
        //保存最新的搜索引擎列表
        void saveEngineData(List<EngineListBean.EngineBean> engineList);
    }

    /**
     * A failed request leaves the stored engines as they are.
     */
    abstract class Presenter extends BasePresenter<EngineContract.View, EngineContract.Model> {
        public abstract void getLatestEngineData();
    }
}
