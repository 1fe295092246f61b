/*
 * Caches the title, pan icon and checkbox of one inflated item row. AutoBackupItemsAdapter stores
 * it as the row's tag, so a recycled row skips findViewById.
 */
package com.drarivik.kbackup.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class AutoBackupItemHolder {
    ImageView panIcon;
    TextView title;
    CheckBox checkBox;

    final AutoBackupItemsAdapter adapter;

    public AutoBackupItemHolder(final AutoBackupItemsAdapter adapter) {
        this.adapter = adapter;
    }
}
