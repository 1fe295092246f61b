/*
 * Holds the views of one SMS row, which SmsDetailAdapter.createChildHolder looks up once.
 */
package com.drarivik.kbackup.adapter;

import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.CircleImageView;

public final class SmsViewHolder extends DetailViewHolder {
    public TextView contentView;
    public TextView countView;
    public TextView nameView;
    public CircleImageView photoView;

    protected SmsViewHolder() {
    }
}
