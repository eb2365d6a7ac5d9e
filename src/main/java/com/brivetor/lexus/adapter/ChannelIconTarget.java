/*
 * Receives a channel logo loaded by Glide for LiveChannelAdapter, stores it on the ChannelItem,
 * and redraws that row if it is still on screen. The next getView for the channel finds the stored
 * bitmap and shows it without loading again.
 */
package com.brivetor.lexus.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brivetor.channel.ChannelItem;
import com.brivetor.lexus.view.ListView;

final class ChannelIconTarget extends SimpleTarget<Bitmap> {
    private LiveChannelAdapter adapter;
    private ChannelItem channel;
    private int position;
    private ViewGroup parent;

    ChannelIconTarget(LiveChannelAdapter adapter, int width, int height, ChannelItem channelItem, ViewGroup viewGroup, int position) {
        // Glide is asked for a 48 by 48 bitmap, whatever width and height are passed in.
        super(48, 48);
        this.adapter = adapter;
        this.channel = channelItem;
        this.parent = viewGroup;
        this.position = position;
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        this.channel.setLogoBitmap(bitmap);
        if (this.parent instanceof ListView) {
            ListView listView = (ListView) this.parent;
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            // Rows scrolled away need no redraw; a visible row is found by its offset from the
            // first visible position, e.g. first 10 and position 13 give child 3, which getView
            // rebinds in place.
            if (first <= this.position && last >= this.position) {
                this.adapter.getView(this.position, listView.getChildAt(this.position - first), listView);
            }
        }
    }
}
