/*
 * Process-wide singleton event bus. post wraps a tag and non-null content into a pair and pushes
 * it through one PublishSubject, and register returns a stream filtered to one tag and mapped to
 * its content.
 */
package com.seldeno.next.common.baserx;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 进程内唯一的事件总线，事件按 tag 分发；内容为 null 的事件不分发
 */
public class RxBus {
    private static volatile RxBus instance;
    /**
     * Serialized so posts from several threads reach subscribers one at a time; a PublishSubject
     * replays nothing, so only events posted after subscribing arrive.
     */
    private final Subject<Object[]> bus = PublishSubject.<Object[]>create().toSerialized();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object tag, Object content) {
        if (content != null) {
            bus.onNext(new Object[]{tag, content});
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(final Object tag) {
        return bus.filter(new Predicate<Object[]>() {
            @Override
            public boolean test(Object[] event) {
                // tag must be non-null here; nothing checks the content against T, so the
                // subscriber must expect the type that was posted.
                return tag.equals(event[0]);
            }
        }).map(new Function<Object[], T>() {
            @Override
            public T apply(Object[] event) {
                return (T) event[1];
            }
        });
    }
}
