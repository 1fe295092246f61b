/*
 * Caches a contact row's name, number, favorite star and photo views, so binding needs no repeated
 * findViewById lookups.
 */
package com.drarivik.kbackup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.CircleImageView;

public final class ContactViewHolder extends DetailViewHolder {
    public TextView nameView;
    public TextView numberView;
    public ImageView collectView;
    public CircleImageView photoView;

    protected ContactViewHolder() {
    }
}
