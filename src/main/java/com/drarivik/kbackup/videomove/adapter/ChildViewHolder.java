/*
 * Caches a child row's centered grid view, looked up once per inflated view; a null view leaves it
 * null.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.view.View;
import android.widget.GridView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CenterGridView;

final class ChildViewHolder {
	public GridView gridView;

	public ChildViewHolder(View view) {
		if (view != null) {
			this.gridView = (CenterGridView) view
					.findViewById(R.id.center_gridview);
		}
	}
}
