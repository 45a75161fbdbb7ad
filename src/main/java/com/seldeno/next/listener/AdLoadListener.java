/*
 * Reports the outcome of an ad load, passing the loaded items on success.
 */
package com.seldeno.next.listener;

import java.util.List;

/**
 * 广告加载结果回调
 */
public interface AdLoadListener<T> {
    void OnAdFailed();

    void OnAdSuccess(List<T> adList);
}
