/*
 * Lists country dialing codes and marks the row whose code equals the selected code with a blue
 * name and a check image. getView reuses rows through a CountryViewHolder stored as the view tag.
 * getCountryFilter lazily creates one CountryCodeFilter, which replaces the adapter's items with
 * the matches and then notifies the listener set through setListener.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.helper.CountryCodeHelper;

import java.util.List;

public final class CountryCodeAdapter extends BaseListAdapter<CountryCodeHelper.CountryCode> {
    /**
     * Set in the constructor and compared with each item's code in getView; it must not be null,
     * since equals is called on it.
     */
    String selectedCode = "";
    Filter filter = null;
    /**
     * Optional; the filter checks for null before calling it.
     */
    FilterCallback listener;

    public CountryCodeAdapter(Context context, List<CountryCodeHelper.CountryCode> dataSource, String code) {
        super(context, dataSource);
        selectedCode = code;
    }

    public final void setListener(FilterCallback listener) {
        this.listener = listener;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        CountryCodeHelper.CountryCode item = getItem(position);

        // A row and its holder are inflated only when no view is recycled; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.country_code_item, parent, false);
            holder = new CountryViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.codeView = (TextView) convertView.findViewById(R.id.country_code);
            holder.nameView = (TextView) convertView.findViewById(R.id.country_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.right_check);
            holder.firstLine = convertView.findViewById(R.id.first_line);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        // A null item leaves a recycled row showing its old content.
        if (item != null) {
            // Only the first row shows the top line; the else branch resets it because rows are
            // recycled.
            if (position == 0) {
                holder.firstLine.setVisibility(View.VISIBLE);
            } else {
                holder.firstLine.setVisibility(View.GONE);
            }

            // Set selection state
            if (selectedCode.equals(item.code)) {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.blue_text));
                holder.checkView.setImageResource(R.drawable.checkbox_language_checked);
            } else {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.select_check_text_color));
                // Setting a transparent color resource clears the check image that a recycled,
                // previously selected row may still show.
                holder.checkView.setImageResource(R.color.transparent);
            }

            holder.titleView.setText(item.title);
            // dialCode is prefixed with '+', e.g. a dialCode of 44 shows as "+44".
            holder.codeView.setText("+" + item.dialCode);
            holder.nameView.setText(item.name);
            // When name is empty or just repeats title, and title is non-empty, the name line
            // shows title instead, e.g. name "" and title "Chad" gives "Chad".
            if ((item.name == null || item.name.length() == 0 || item.name.equals(item.title))
                    && item.title != null && item.title.length() != 0) {
                holder.nameView.setText(item.title);
            }
            // Visibility is judged from the text actually set, not from item.title, so a null
            // title also hides the line.
            if (holder.titleView.getText().length() > 0) {
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Created once and cached, so the filter keeps the item list the adapter held on the first
     * call.
     */
    public final Filter getCountryFilter() {
        if (filter == null) {
            filter = new CountryCodeFilter(this);
        }
        return filter;
    }
}
