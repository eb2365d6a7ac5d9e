/*
 * Binds PackageItem groups to group_list_item rows showing each group's name and logo. A logo
 * comes from a bitmap already on the item, from an http URL loaded by Glide into a GroupIconTarget
 * that stores it and redraws the row, or from a base64 JPEG or PNG data URI decoded on each bind.
 * Row views are reused through a GroupViewHolder kept in the view's tag.
 */
package com.brivetor.lexus.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.brivetor.channel.PackageItem;
import com.brivetor.lexus.AppConfig;
import com.brivetor.lexus.R;

import java.util.ArrayList;

public final class GroupAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PackageItem> groups;

    public GroupAdapter(Context context, ArrayList<PackageItem> list) {
        this.context = context;
        this.groups = list;
    }

    @Override
    public final int getCount() {
        return this.groups.size();
    }

    public final PackageItem getGroup(int i) {
        return this.groups.get(i);
    }

    @Override
    public final Object getItem(int i) {
        return getGroup(i);
    }

    /**
     * Integer.decode takes decimal or hex with a 0x prefix, e.g. "0x1A" gives 26 and "12" gives
     * 12; an id in neither form throws NumberFormatException.
     */
    @Override
    public final long getItemId(int i) {
        return Integer.decode(this.groups.get(i).getPackageId());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.group_list_item, null);
            holder.icon = convertView.findViewById(R.id.group_icon);
            holder.name = convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        PackageItem packageItem = getGroup(position);
        holder.name.setText(packageItem.getName());
        // A hidden icon skips all logo work.
        if (holder.icon.getVisibility() == View.VISIBLE) {
            // Clears a reused row's old logo before the new one is set or loaded.
            holder.icon.setImageResource(android.R.color.transparent);
            String icon = packageItem.getLogo();
            if (icon != null && !TextUtils.isEmpty(icon)) {
                if (packageItem.getLogoBitmap() != null) {
                    holder.icon.setImageBitmap(packageItem.getLogoBitmap());
                } else if (packageItem.getLogo().startsWith("http")) {
                    // Glide shows the placeholder while loading and default_tv on error; the
                    // target stores the bitmap on the item so later binds skip the network.
                    Glide.with(parent.getContext()).load(packageItem.getLogo()).asBitmap().centerCrop().placeholder(android.R.drawable.progress_indeterminate_horizontal).error(R.drawable.default_tv).into(new GroupIconTarget(this, AppConfig.applyScale(40), AppConfig.applyScale(40), packageItem, parent, position));
                } else if (packageItem.getLogo().startsWith("data:image/jpeg;base64,")) {
                    // Data URI logos are decoded on every bind and not stored on the item; a logo
                    // in any other form leaves the icon transparent.
                    byte[] decoded = Base64.decode(packageItem.getLogo().replace("data:image/jpeg;base64,", "").getBytes(), Base64.DEFAULT);
                    holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
                } else if (packageItem.getLogo().startsWith("data:image/png;base64,")) {
                    byte[] decoded = Base64.decode(packageItem.getLogo().replace("data:image/png;base64,", "").getBytes(), Base64.DEFAULT);
                    holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
                }
            } else {
                holder.icon.setImageResource(android.R.color.transparent);
            }
        }
        return convertView;
    }
}
