/*
 * Gets widget entries by calling getWidgetData on the client returned by Api.getDefault(4099),
 * passing Api.getCacheControl(). It then composes the RxSchedulers.io_main transformer onto the
 * resulting Flowable.
 */
package com.seldeno.next.service.widget.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.service.widget.bean.WidgetDataBean;
import com.seldeno.next.service.widget.contract.SearchWidgetServiceContract;

import io.reactivex.Flowable;

import java.util.List;

public class SearchWidgetServiceModel implements SearchWidgetServiceContract.Model {
    @Override
    public Flowable<List<WidgetDataBean>> getWidgetDataList() {
        return Api.getDefault(4099)
                .getWidgetData(Api.getCacheControl())
                .compose(RxSchedulers.<List<WidgetDataBean>>io_main());
    }

}
