/*
 * Holds a presenter's view and model, set together by setVM, and its own RxManager, which
 * onDestroy clears when the owning screen or fragment view is destroyed.
 */
package com.seldeno.next.common.base;

import android.content.Context;

import com.seldeno.next.common.baserx.RxManager;

/**
 * MVP 中 Presenter 的基类，持有 View、Model 与订阅管理
 */
public abstract class BasePresenter<T, E> {
    public Context mContext;
    public T mView;
    public E mModel;
    public RxManager mRxManage = new RxManager();

    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
    }

    public void onDestroy() {
        mRxManage.clear();
    }
}
