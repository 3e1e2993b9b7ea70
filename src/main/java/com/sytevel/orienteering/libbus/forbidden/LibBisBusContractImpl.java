/*
 * Implements the bus contract by forwarding each call to the RxBus singleton: BusEvent objects use
 * send and toObservable(BusEvent.class), StickyEvent objects use sendSticky and
 * toObservableSticky(StickyEvent.class), so the two kinds go through separate calls.
 */
package com.sytevel.orienteering.libbus.forbidden;

import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.libbus.entity.StickyEvent;

import rx.Observable;

public class LibBisBusContractImpl implements ILibBisBusContract {

    @Override
    public void send(BusEvent event) {
        RxBus.getInstance().send(event);
    }

    @Override
    public Observable<BusEvent> toObservable() {
        return RxBus.getInstance().toObservable(BusEvent.class);
    }

    @Override
    public boolean hasObservers() {
        return RxBus.getInstance().hasObservers();
    }

    @Override
    public void send(StickyEvent event) {
        RxBus.getInstance().sendSticky(event);
    }

    @Override
    public Observable<StickyEvent> toStickyObservable() {
        return RxBus.getInstance().toObservableSticky(StickyEvent.class);
    }

    @Override
    public void removeAllStickyEvents() {
        RxBus.getInstance().removeAllStickyEvents();
    }

}
