/*
 * Declares the operations on transfer tasks, each addressed by a string id: adding with a
 * callback, starting, stopping, hanging up, removing, looking up and clearing them.
 */
package com.sytevel.orienteering.libtrans;

import com.sytevel.orienteering.libtrans.entity.TransNode;

public interface ITransMrg {

    /**
     * 添加一个任务
     *
     * @param transNode
     * @param transCallback
     * @param start         是否马上开始执行任务
     */
    void add(TransNode transNode, TransCallback transCallback, boolean start);

    void remove(String id);

    TransNode getTransNode(String id);

    void start(String id);

    void stop(String id);

    void clear();

    void hangupTask(String id);

    void setTransCallback(String id, TransCallback transCallback);

    TransCallback getTransCallback(String id);

}
