/*
 * Declares the entry point for obtaining a transfer manager, plus a factory holding one shared
 * implementation.
 */
package com.sytevel.orienteering.libtrans;

import android.content.Context;

import com.sytevel.orienteering.libtrans.trans.LibTransContractImpl;

public interface ILibTransContract {

    /**
     * 获取传输管理实例
     * @param context
     * @return 传输管理实例
     */
    ITransMrg getITransMrg(Context context);

    class Factory {

        private static ILibTransContract instance;
        private static final Object lock = new Object();

        public static ILibTransContract getSingleInstance() {
            // Locking on every call lets only the first caller create the LibTransContractImpl;
            // all callers get that same instance.
            synchronized (lock) {
                if (instance == null) {
                    instance = new LibTransContractImpl();
                }
                return instance;
            }
        }
    }

}
