package com.sytevel.orienteering.libtrans.trans;

import com.sytevel.orienteering.libtrans.TransCallback;
import com.sytevel.orienteering.libtrans.entity.TransNode;

/**
 * One transfer run by TransMrgImpl. Subclasses set transNode and transCallback in their
 * constructor and keep transNode.transStatus up to date.
 */
abstract class TransTask {
    /**
     * Shortest time between two progress callbacks, in ms.
     */
    private static final long PROGRESS_INTERVAL = 200;

    TransNode transNode;
    TransCallback transCallback;
    private long lastProgressTime;

    public abstract void runTask();

    /**
     * Stopped by the network (status Pending); may be resumed automatically.
     */
    public abstract void hangupTask();

    /**
     * Stopped by the user (status Paused).
     */
    public abstract void pauseTask();

    public abstract void cancelTask();

    /**
     * Whether the task may start when it is added.
     */
    public abstract boolean checkTask();

    public void setTransCallback(TransCallback transCallback) {
        this.transCallback = transCallback;
    }

    public TransCallback getTransCallback() {
        return transCallback;
    }

    /**
     * Progress throttle: true when the last progress callback was less than PROGRESS_INTERVAL ago,
     * so this one should be skipped. Otherwise the current time counts as the last callback.
     */
    protected boolean isFast() {
        long now = System.nanoTime() / 1000000;
        if (lastProgressTime != 0 && now - lastProgressTime < PROGRESS_INTERVAL) {
            return true;
        }
        lastProgressTime = now;
        return false;
    }
}
