/*
 * Exposes a static lookup for locally cached task records, which returns null.
 */
package com.sytevel.orienteering.motion;

public class LocalTaskKeeper {

    /**
     * 获取本地缓存的任务记录。
     *
     * @return
     */
    public static String[] getLocalTaskInfo() {
        return null;
    }


}
