/*
 * Holds a country row's title, code, name, check and first-line views, stored as the row tag so
 * getView can rebind recycled rows.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class CountryViewHolder {
    final CountryCodeAdapter adapter;
    public TextView titleView;
    public TextView codeView;
    public TextView nameView;
    public ImageView checkView;
    public View firstLine;

    CountryViewHolder(CountryCodeAdapter adapter) {
        this.adapter = adapter;
    }
}
