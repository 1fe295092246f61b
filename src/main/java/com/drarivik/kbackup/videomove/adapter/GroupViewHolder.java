/*
 * Holds a group row's date label, count label and check box, looked up once at inflation and then
 * kept as the view's tag.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drarivik.kbackup.R;

final class GroupViewHolder {
	public TextView dateText;
	public TextView countText;
	public CheckBox checkBox;

	public GroupViewHolder(View view) {
		if (view != null) {
			this.dateText = (TextView) view
					.findViewById(R.id.tv_video_creat_time);
			this.countText = (TextView) view.findViewById(R.id.text_count);
			this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
		}
	}
}
