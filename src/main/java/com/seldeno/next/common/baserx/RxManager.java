/*
 * Collects one owner's subscriptions in a CompositeDisposable. on subscribes a consumer to an
 * RxBus tag on the main thread, add takes any other Disposable, and clear disposes all of them
 * together.
 */
package com.seldeno.next.common.baserx;

import com.seldeno.next.common.commonutils.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 管理一个页面或组件的 RxBus 监听与订阅，clear 时一并取消
 */
public class RxManager {
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * 监听 RxBus 事件，在主线程回调
     */
    public <T> void on(String eventName, Consumer<T> action) {
        mCompositeDisposable.add(RxBus.getInstance().<T>register(eventName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged; the error ends this one subscription, not the
                        // bus.
                        LogUtils.loge(throwable.toString());
                    }
                }));
    }

    public void post(Object tag, Object content) {
        RxBus.getInstance().post(tag, content);
    }

    public void add(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    public void clear() {
        // clear, unlike dispose, leaves the composite usable, so on and add still work afterwards.
        mCompositeDisposable.clear();
    }
}
