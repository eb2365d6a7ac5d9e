/*
 * Holds one channel's display data: number, index, name, channel id and logo string, set once in
 * the constructor, plus a logo Bitmap that stays null until setLogoBitmap is called.
 * PortalClient.fetchChannels builds these with number and index both taken from a running counter.
 */
package com.brivetor.channel;

import android.graphics.Bitmap;

public final class ChannelItem {

    private String number;
    private String index;
    private String name;
    private String channelId;
    private String logo;
    private boolean playable = false;
    private Bitmap logoBitmap;

    /**
     * number must be text that Integer.decode accepts, because ChannelComparator decodes it
     * whenever a channel list is sorted.
     */
    public ChannelItem(boolean selected, boolean locked, boolean hidden, String packageId, String number, String index, String name, String channelId, String logo, boolean isBlackOut) {
        this.number = number;
        this.index = index;
        this.name = name;
        this.channelId = channelId;
        this.logo = logo;
    }

    public final void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public final Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public final boolean isPlayable() {
        return playable;
    }

    public final String getNumber() {
        return number;
    }

    public final String getIndex() {
        return index;
    }

    public final String getName() {
        return name;
    }

    public final String getChannelId() {
        return channelId;
    }

    public final String getLogo() {
        return logo;
    }
}
