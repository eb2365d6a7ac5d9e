/*
 * Caches one channel row's icon, name and number views for LiveChannelAdapter.
 */
package com.brivetor.lexus.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ChannelViewHolder {
    ImageView icon;
    TextView name;
    TextView number;

    ChannelViewHolder() {
    }
}
