/*
 * Caches one account row's avatar, email and nickname views, so the adapter's getView looks them
 * up only when it inflates a new row.
 */
package com.drarivik.kbackup.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class AccountViewHolder {
    final QuickLoginAccountAdapter adapter;
    public ImageView avatarView;
    public TextView emailView;
    public TextView nicknameView;

    AccountViewHolder(QuickLoginAccountAdapter quickLoginAccountAdapter) {
        this.adapter = quickLoginAccountAdapter;
    }
}
