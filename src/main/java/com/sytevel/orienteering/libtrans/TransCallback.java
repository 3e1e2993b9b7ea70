/*
 * Declares a callback that is handed a TransNode from a transfer task.
 */
package com.sytevel.orienteering.libtrans;

import com.sytevel.orienteering.libtrans.entity.TransNode;

public interface TransCallback {
    void onTrans(TransNode transNode);
}
