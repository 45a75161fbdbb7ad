/*
 * Callbacks shared by all views: end the loading state and show an error message.
 */
package com.seldeno.next.common.base;

/**
 * MVP 中 View 的公共回调
 */
public interface BaseView {
    void stopLoading();

    void showErrorTip(String msg);
}
