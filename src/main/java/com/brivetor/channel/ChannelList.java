package com.brivetor.channel;

import java.util.ArrayList;

public final class ChannelList {

    private int status;
    private ArrayList<PackageItem> packages;
    private ArrayList<ChannelItem> channels;

    public ChannelList(int field1, int field2, ArrayList<PackageItem> field3, ArrayList<ChannelItem> field4,
                       ArrayList<PackageItem> field5, ArrayList<Object> field6, ArrayList<Object> field7) {


        this.status = field2;
        this.packages = field3;
        this.channels = field4;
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
