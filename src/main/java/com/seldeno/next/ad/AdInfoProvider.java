/*
 * Callers restore ads for an AdSourceBean first, then take one or all of type T.
 */
package com.seldeno.next.ad;

import com.seldeno.next.bean.AdSourceBean;

import java.util.List;

/**
 * 广告源供应商：按广告源请求并缓存广告，逐条或全部取出
 */
public interface AdInfoProvider<T> {
    void restoreAdInfo(AdSourceBean adSourceBean);

    T prepareAdInfo();

    List<T> prepareAllAdInfo();
}
