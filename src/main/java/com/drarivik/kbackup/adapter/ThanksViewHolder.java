package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class ThanksViewHolder {
    public TextView countryView;
    public TextView namesView;

    /**
     * Looks up both text views once for each inflated row.
     */
    public ThanksViewHolder(View view) {
        countryView = (TextView) view.findViewById(R.id.tv_contry);
        namesView = (TextView) view.findViewById(R.id.tv_names);
    }

    /**
     * Shows the item's country and names; a null item leaves the row as it was.
     */
    public void bind(ThanksItem item) {
        if (item != null) {
            countryView.setText(item.country);
            namesView.setText(item.names);
        }
    }
}
