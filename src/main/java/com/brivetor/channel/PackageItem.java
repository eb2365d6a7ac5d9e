/*
 * Describes one channel package: id, display name, logo string, a selected flag, and a logo Bitmap
 * attached later through setLogoBitmap. PortalClient.getPackages creates one per server package,
 * after a leading All entry whose id is 0x00FFFFFF, all with selected false.
 */
package com.brivetor.channel;

import android.graphics.Bitmap;

public final class PackageItem {

    private String packageId;
    private String name;
    private String logo;
    private boolean selected = false;
    private Bitmap logoBitmap;

    public PackageItem(boolean selected, String packageId, String name, String logo) {
        this.selected = selected;
        this.packageId = packageId;
        this.name = name;
        this.logo = logo;
    }

    public final void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public final Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final String getPackageId() {
        return packageId;
    }

    public final String getName() {
        return name;
    }

    public final String getLogo() {
        return logo;
    }
}
