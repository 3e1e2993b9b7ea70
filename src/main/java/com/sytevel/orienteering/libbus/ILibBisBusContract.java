/*
 * Defines the event-bus API used by the program: send and observe plain BusEvent and StickyEvent
 * objects, check for subscribers and clear sticky events.
 */
package com.sytevel.orienteering.libbus;

import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.libbus.entity.StickyEvent;
import com.sytevel.orienteering.libbus.forbidden.LibBisBusContractImpl;

import rx.Observable;

/**
 * @Description: 对外接口契约
 */


public interface ILibBisBusContract {

    void send(BusEvent event);

    Observable<BusEvent> toObservable();

    /**
     * 判断还有没有订阅者
     */
    boolean hasObservers();

    void send(StickyEvent event);

    Observable<StickyEvent> toStickyObservable();

    void removeAllStickyEvents();

    class Factory{

        /**
         * Built eagerly when Factory is initialised, so every caller shares one implementation.
         */
        private static ILibBisBusContract instance = new LibBisBusContractImpl();
        public static ILibBisBusContract getSingleInstance(){
            return instance;
        }
    }


}
