/*
 * Base subscriber that forwards each item to _onNext and turns any error into a message for
 * _onError; completion is ignored.
 */
package com.seldeno.next.common.baserx;

import android.content.Context;

import com.seldeno.next.common.commonutils.NetWorkUtils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * 订阅者基类，把结果和错误信息交给 _onNext / _onError
 */
public abstract class RxSubscriber<T> extends DisposableSubscriber<T> {
    private final Context mContext;

    public RxSubscriber(Context context, boolean showDialog) {
        this.mContext = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        // When a context is given and no network is connected, a fixed no-network text replaces
        // the exception message, which itself may be null.
        if (mContext != null && !NetWorkUtils.hasNetwork(mContext)) {
            _onError("网络不可用");
        } else {
            _onError(e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }

    protected abstract void _onNext(T t);

    protected abstract void _onError(String message);
}
