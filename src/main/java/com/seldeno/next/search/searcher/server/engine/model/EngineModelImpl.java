/*
 * Requests the engine list from the API and applies the project's io_main transformer, so the
 * presenter can subscribe to the result directly.
 */
package com.seldeno.next.search.searcher.server.engine.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;

import io.reactivex.Flowable;

public class EngineModelImpl implements EngineContract.Model {
    @Override
    public Flowable<EngineListBean> requestEngineList() {
        return Api.getDefault(4099).getEngineList(Api.getCacheControl())
                .compose(RxSchedulers.<EngineListBean>io_main());
    }
}
