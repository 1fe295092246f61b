/*
 * Caches the checkbox and label of one language row. LanguageListAdapter keeps it as the row's tag
 * for reuse.
 */
package com.drarivik.kbackup.activity;

import android.widget.CheckBox;
import android.widget.TextView;

public final class LanguageItemHolder {
    final LanguageListAdapter adapter;

    public LanguageItemHolder(final LanguageListAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView titleView;
    public CheckBox checkBox;
}
