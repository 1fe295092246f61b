/*
 * Shows ThanksItem rows, each with a country text and a names text. Rows are recycled through a
 * ThanksViewHolder stored in the view's tag, and the item list and inflater come from
 * BaseListAdapter.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;

import java.util.List;

public final class ThanksAdapter extends BaseListAdapter<ThanksItem> {
    public ThanksAdapter(Context context, List<ThanksItem> itemList) {
        super(context, itemList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ThanksViewHolder holder;
        ThanksItem thanksItem = getItem(position);
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.thanks_list_item,
                    parent, false);
            holder = new ThanksViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThanksViewHolder) convertView.getTag();
        }
        // A null item skips the setText calls, so a recycled row keeps its previous text.
        if (thanksItem != null) {
            // Appending to a StringBuilder turns a null field into the text "null".
            holder.countryView.setText(new StringBuilder()
                    .append(thanksItem.country).toString());
            holder.namesView.setText(new StringBuilder().append(
                    thanksItem.names).toString());
        }
        return convertView;
    }
}
