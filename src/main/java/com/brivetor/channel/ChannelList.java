/*
 * Wraps the result of a PortalClient request: a status (0 on success, 4 on a request or parse
 * error) with either a package list or a channel list, the other left null.
 */
package com.brivetor.channel;

import java.util.ArrayList;

public final class ChannelList {

    private int status;
    private ArrayList<PackageItem> packages;
    private ArrayList<ChannelItem> channels;

    public ChannelList(int field1, int status, ArrayList<PackageItem> packages, ArrayList<ChannelItem> channels,
                       ArrayList<PackageItem> field5, ArrayList<Object> field6, ArrayList<Object> field7) {


        // The status decides reuse: PortalClient.getPackages fetches again while it is nonzero.
        this.status = status;
        this.packages = packages;
        this.channels = channels;
    }

    public final int getStatus() {
        return status;
    }

    public final ArrayList<PackageItem> getPackages() {
        return packages;
    }

    public final ArrayList<ChannelItem> getChannels() {
        return channels;
    }
}
