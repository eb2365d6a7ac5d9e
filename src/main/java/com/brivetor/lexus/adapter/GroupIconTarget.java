/*
 * Receives a group logo loaded by Glide for GroupAdapter, stores it on the PackageItem and rebinds
 * the row if it is still visible, so later binds show the stored bitmap directly.
 */
package com.brivetor.lexus.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.view.ListView;

final class GroupIconTarget extends SimpleTarget<Bitmap> {
    private GroupAdapter adapter;
    private PackageItem item;
    private int position;
    private ViewGroup parent;

    GroupIconTarget(GroupAdapter adapter, int width, int height, PackageItem item, ViewGroup viewGroup, int position) {
        // The requested size comes from the caller; GroupAdapter passes AppConfig.applyScale(40)
        // for both sides.
        super(width, height);
        this.adapter = adapter;
        this.item = item;
        this.parent = viewGroup;
        this.position = position;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        this.item.setLogoBitmap(bitmap);
        if (this.parent instanceof ListView) {
            ListView listView = (ListView) this.parent;
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // A visible row is found by its offset from the first visible position, e.g. first 4
            // and position 6 give child 2.
            if (first <= this.position && last >= this.position) {
                this.adapter.getView(this.position, listView.getChildAt(this.position - first), listView);
            }
        }
    }
}
