/*
 * Caches the views of one SelectBackupAdapter row; it is created when the row is inflated, stored
 * as the row's tag, and holds a reference to the adapter that made it.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class SelectBackupViewHolder {

    public SelectBackupViewHolder(SelectBackupAdapter selectBackupAdapter) {
        adapter = selectBackupAdapter;
    }

    final SelectBackupAdapter adapter;

    View itemLayout;

    ImageView stateImage;

    ImageView iconImage;

    TextView titleText;

    ImageView newTipImage;

}
