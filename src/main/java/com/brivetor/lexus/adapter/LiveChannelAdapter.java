/*
 * Binds ChannelItem entries to live_channel_item rows showing a zero-padded index, the name and a
 * logo, and highlights the row whose channel number equals the stored selection value. Logos are
 * looked up in the same order as the group list: a bitmap stored on the item, an http URL through
 * Glide into a ChannelIconTarget, or a base64 JPEG or PNG data URI decoded inline. setItems swaps
 * the whole list, as LiveListHandler does after a fetch, and refreshes the views.
 */
package com.brivetor.lexus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.brivetor.channel.ChannelItem;
import com.brivetor.lexus.R;

import java.util.ArrayList;

public final class LiveChannelAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChannelItem> items;
    /**
     * Compared in getView with a channel's number, not a row index; -1 until set.
     */
    private int selectedPosition;

    public LiveChannelAdapter(Context context, ArrayList<ChannelItem> items) {
        this.selectedPosition = -1;
        this.context = context;
        this.items = items;
    }

    public final void setItems(ArrayList<ChannelItem> channelList) {
        this.items = channelList;
        notifyDataSetChanged();
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int location) {
        return getChannel(location);
    }

    public final ChannelItem getChannel(int location) {
        return this.items.get(location);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (convertView == null) {
            holder = new ChannelViewHolder();
            convertView = inflater.inflate(R.layout.live_channel_item, null);
            holder.icon = convertView.findViewById(R.id.live_channel_icon);
            holder.number = convertView.findViewById(R.id.live_channel_num);
            holder.name = convertView.findViewById(R.id.live_channel_name);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        ChannelItem channelItem = getChannel(position);
        // %04d pads the parsed index to four digits, e.g. "7" becomes "0007"; longer values print
        // in full, and a non-numeric index throws NumberFormatException.
        holder.number.setText(String.format("%04d", Integer.parseInt(channelItem.getIndex())));
        holder.name.setText(channelItem.getName());
        if (holder.icon.getVisibility() == View.VISIBLE) {
            // Clears a reused row's old logo before the new one is set or loaded.
            holder.icon.setImageResource(android.R.color.transparent);
            String icon = channelItem.getLogo();
            if (icon != null && !TextUtils.isEmpty(icon)) {
                if (channelItem.getLogoBitmap() != null) {
                    holder.icon.setImageBitmap(channelItem.getLogoBitmap());
                } else if (channelItem.getLogo().startsWith("http")) {
                    // The target stores the loaded bitmap on the channel so later binds use it
                    // without loading again.
                    Glide.with(parent.getContext()).load(channelItem.getLogo()).asBitmap().centerCrop().placeholder(android.R.drawable.progress_indeterminate_horizontal).error(R.drawable.default_tv).into(new ChannelIconTarget(this, 48, 48, channelItem, parent, position));
                } else if (channelItem.getLogo().startsWith("data:image/jpeg;base64,")) {
                    // Data URI logos are decoded on every bind and not stored; any other logo form
                    // leaves the icon transparent.
                    byte[] decodedString = Base64.decode(icon.replace("data:image/jpeg;base64,", "").getBytes(), Base64.DEFAULT);
                    holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                } else if (channelItem.getLogo().startsWith("data:image/png;base64,")) {
                    byte[] decodedString = Base64.decode(icon.replace("data:image/png;base64,", "").getBytes(), Base64.DEFAULT);
                    holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                }
            } else {
                holder.icon.setImageResource(android.R.color.transparent);
            }
        }
        // E.g. a stored value of 12 highlights the row whose number is "12" with list_s2.
        if (this.selectedPosition == Integer.parseInt(channelItem.getNumber())) {
            convertView.setBackgroundResource(R.drawable.list_s2);
        } else {
            // Resets a recycled row's highlight.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }
}
