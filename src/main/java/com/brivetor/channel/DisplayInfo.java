/*
 * Supplies the flag word that MainActivity splits into server settings; flags is always 272.
 */
package com.brivetor.channel;

public final class DisplayInfo {

    private int flags = 272;

    public DisplayInfo(int field1, int field2, int field3, int field4) {
    }

    public final int getFlags() {
        return flags;
    }
}
