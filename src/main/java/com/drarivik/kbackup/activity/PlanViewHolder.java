/*
 * Keeps one plan row's views so the adapter can rebind a reused row without looking them up again;
 * the adapter fills these fields after inflating the row.
 */
package com.drarivik.kbackup.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class PlanViewHolder {
    ImageView checkIcon;
    TextView sizeText;
    TextView priceText;
    TextView priceTextTwo;
    TextView subsDetailText;
    ImageView vipIcon;
    View detailLayout;
    final ExpandSpaceAdapter adapter;

    public PlanViewHolder(ExpandSpaceAdapter expandSpaceAdapter) {
        this.adapter = expandSpaceAdapter;
    }
}
