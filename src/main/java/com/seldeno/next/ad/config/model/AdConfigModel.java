/*
 * Fetches the config list from the 4099 service with a no-cache header and applies io_main, so
 * subscribers get the result on the main thread.
 */
package com.seldeno.next.ad.config.model;

import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.baserx.RxSchedulers;

import java.util.List;

import io.reactivex.Flowable;

/**
 * 从后台取广告配置列表
 */
public class AdConfigModel implements AdConfigContract.Model {
    @Override
    public Flowable<List<AdConfigBean>> getAdConfig() {
        return Api.getDefault(4099).getAdConfig(Api.getCacheControl())
                .compose(RxSchedulers.<List<AdConfigBean>>io_main());
    }
}
