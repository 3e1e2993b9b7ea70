package com.sytevel.orienteering.libbus.forbidden;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on one serialized PublishSubject: subscribers pick their events by class. Sticky
 * events also keep the last one sent of each class, and a new sticky subscriber gets that one
 * first.
 */
public class RxBus {
    private static volatile RxBus sInstance;

    // Serialized, so events sent from several threads reach subscribers one at a time.
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Map<Class<?>, Object> stickyEvents = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    /**
     * Events of eventType (or a subclass) sent after subscribing.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    /**
     * Keeps event as the last sticky event of its class, then sends it to current subscribers.
     */
    public void sendSticky(Object event) {
        synchronized (stickyEvents) {
            stickyEvents.put(event.getClass(), event);
        }
        send(event);
    }

    /**
     * Like toObservable, but each subscriber first gets the last sticky event of eventType, if
     * one is kept at the time it subscribes.
     */
    public <T> Observable<T> toObservableSticky(final Class<T> eventType) {
        return Observable.defer(new Func0<Observable<T>>() {
            @Override
            public Observable<T> call() {
                Object event;
                synchronized (stickyEvents) {
                    event = stickyEvents.get(eventType);
                }
                Observable<T> observable = bus.ofType(eventType);
                return event == null ? observable : observable.startWith(eventType.cast(event));
            }
        });
    }

    public void removeAllStickyEvents() {
        synchronized (stickyEvents) {
            stickyEvents.clear();
        }
    }
}
