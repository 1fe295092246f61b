/*
 * Shows the languages held by the LanguageManager singleton. Count and items are read from it on
 * every call rather than copied, so the rows reflect whatever selection the manager holds when the
 * list redraws. Each row shows a checkbox and the display name, and only selected entries show the
 * checked drawable.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.account.model.AccountInfo;
import com.drarivik.shared.locale.LanguageManager;

final class LanguageListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public LanguageListAdapter(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final Object getItem(int position) {
        return LanguageManager.getInstance().getItem(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LanguageItemHolder holder = null;

        if (convertView != null && convertView.getTag() != null) {
            holder = (LanguageItemHolder) convertView.getTag();
        } else {
            // A row with no tag is inflated and given a holder. Later calls reuse that holder's
            // views.
            holder = new LanguageItemHolder(this);
            convertView = inflater.inflate(R.layout.language_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.language_check);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_language);
            convertView.setTag(holder);
        }

        AccountInfo item = LanguageManager.getInstance().getItem(position);

        // A null item leaves the row as it was bound before, so a recycled row keeps its old text
        // and check state.
        if (item != null) {
            if (item.isSelected()) {
                holder.checkBox.setChecked(true);
                holder.checkBox.setButtonDrawable(R.drawable.checkbox_language_checked);
            } else {
                holder.checkBox.setChecked(false);
                // Unselected rows get a transparent button drawable, so no box is drawn at all
                // instead of an empty one.
                holder.checkBox.setButtonDrawable(R.color.transparent);
            }
            holder.titleView.setText(item.getDisplayName());
        }

        return convertView;
    }

    @Override
    public final int getCount() {
        return LanguageManager.getInstance().getCount();
    }
}
