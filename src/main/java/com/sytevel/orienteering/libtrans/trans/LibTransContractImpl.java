/*
 * Hands out one shared ITransMrg, built lazily from the Context given on the first call; the
 * Context passed on any later call is ignored.
 */
package com.sytevel.orienteering.libtrans.trans;

import android.content.Context;

import com.sytevel.orienteering.libtrans.ILibTransContract;
import com.sytevel.orienteering.libtrans.ITransMrg;

public class LibTransContractImpl implements ILibTransContract {
    private volatile static ITransMrg sITransMrg;

    @Override
    public synchronized ITransMrg getITransMrg(Context context) {
        if (sITransMrg == null) {
            sITransMrg = new TransMrgImpl(context);
        }
        return sITransMrg;
    }

}
