/*
 * Serializable value type for a channel, holding a public id and a public display name. Its
 * identity is the id alone: equals and hashCode both ignore the name, so a renamed channel still
 * matches its old entry in hash-based collections.
 */
package com.sytevel.orienteering.main.home.records;

import android.text.TextUtils;

import java.io.Serializable;

public class ChannelItem implements Serializable {

    /**
     * 频道名称
     */
    public String channelName;

    /**
     * 频道ID
     */
    public String channelId;


    /**
     * A fixed serialVersionUID keeps serialized ChannelItem instances readable while the class
     * keeps a compatible shape.
     */
    private static final long serialVersionUID = -6465237897027410019L;

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public ChannelItem(String channelId, String channelName) {
        super();
        this.channelId = channelId;
        this.channelName = channelName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            // Comparing runtime classes rather than using instanceof means an instance of a
            // subclass never equals a plain ChannelItem.
            if (getClass() != o.getClass()) {
                return false;
            }
            ChannelItem obj = (ChannelItem) o;
            // Only channelId decides equality; two items with ids "1" and "1" are equal even if
            // their names differ.
            return this.channelId.equals(obj.channelId);
        }
    }

    /**
     * The hash follows channelId when it is non-null, matching equals.
     */
    @Override
    public int hashCode() {
        if (this.channelId != null)
            return this.channelId.hashCode();
        else
            return super.hashCode();
    }
}
