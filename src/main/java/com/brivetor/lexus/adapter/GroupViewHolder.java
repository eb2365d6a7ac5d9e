/*
 * Caches one group row's icon and name views for GroupAdapter.
 */
package com.brivetor.lexus.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
    ImageView icon;
    TextView name;

    GroupViewHolder() {
    }
}
