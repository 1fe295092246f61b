/*
 * Lists ThanksItem entries with the view-holder pattern. Each row is inflated once from
 * thanks_list_item and gets a ThanksViewHolder stored as its tag. A recycled row is rebound
 * through the holder it already carries.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kbackup.R;

import java.util.List;

public class ThanksListAdapter extends BasicAdapter<ThanksItem> {

    public ThanksListAdapter(Context context, List<ThanksItem> children) {
        super(context, children);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThanksItem item = getItem(position);
        ThanksViewHolder holder = null;
        if (convertView == null) {
            // The inflater is passed parent with attachToRoot false, so layout parameters come
            // from the list while the list itself still adds the row.
            convertView = getInflater().inflate(R.layout.thanks_list_item, parent, false);
            holder = new ThanksViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag is always a ThanksViewHolder here, because views are only tagged in the
            // inflate branch above.
            holder = (ThanksViewHolder) convertView.getTag();
        }
        holder.bind(item);
        return convertView;
    }
}
