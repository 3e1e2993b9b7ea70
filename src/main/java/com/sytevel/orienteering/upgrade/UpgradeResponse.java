/*
 * Holds the check-update reply. convertVersionNode reads data and treats needUpdate, forceUpdate
 * and promptUpdate as flags, where 1 means set.
 */
package com.sytevel.orienteering.upgrade;

import com.sytevel.orienteering.net.OtResponse;

public class UpgradeResponse extends OtResponse {

    public Data data;

    public static class Data {

        public int forceUpdate;

        public int promptUpdate;

        public int needUpdate;

        public String url;

        public String tip;

        public String version;

    }

}
