/*
 * Holds the single text view of a label row.
 */
package com.drarivik.kbackup.tasklist;

import android.widget.TextView;

final class LabelViewHolder {

	public TextView label;
}
