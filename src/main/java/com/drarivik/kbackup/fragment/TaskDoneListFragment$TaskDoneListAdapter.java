/*
 * Adapts a list of finished backup tasks into one expandable group for the detail list. create
 * puts every TaskItem as the children of a single group at key 0. The base adapter then calls
 * createHolder to wire up each row and bindHolder to fill it. A row shows the title (with an item
 * count for non-media categories), a truncated KB/MB size, the date text, an upload or download
 * arrow, and an icon that is either loaded in the background for pictures and videos or taken
 * straight from the item.
 */
package com.drarivik.kbackup.fragment;

import android.text.SpannableString;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ChildViewHolder;
import com.drarivik.kbackup.adapter.DetailChildItem;
import com.drarivik.kbackup.adapter.DetailEmptyGroupAdapter;
import com.drarivik.kbackup.adapter.DetailItem;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.define.SizeEstimator;
import com.drarivik.kbackup.define.VideoKeyProvider;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.VideoDetailBitmapWorker;
import com.drarivik.kbackup.utils.SpanUtils;

import java.util.List;

public class TaskDoneListFragment$TaskDoneListAdapter extends DetailEmptyGroupAdapter {

	/**
	 * The group's totalCount equals the number of items and selectedCount starts at zero. Both the
	 * group and its children are stored at key 0, which is the key the fragment reads back through
	 * getChildren().get(0).
	 */
	public static TaskDoneListFragment$TaskDoneListAdapter create(List<TaskItem> items) {
		GroupItem data = new GroupItem();
		data.groupId = 1L;
		data.title = null;
		data.checked = false;
		data.totalCount = items.size();
		data.selectedCount = 0L;
		data.expanded = false;

		SparseArray<GroupItem> groups = new SparseArray<>();
		groups.put(0, data);

		SparseArray<List<TaskItem>> children = new SparseArray<>();
		children.put(0, items);

		return new TaskDoneListFragment$TaskDoneListAdapter(groups, children);
	}

	private TaskDoneListFragment$TaskDoneListAdapter(SparseArray<? extends DetailChildItem> groups,
			SparseArray<? extends List<? extends DetailItem>> children) {
		super(groups, children, true, true);
	}

	@Override
	protected ChildViewHolder createHolder(View v) {
		// The row layout holds detail sections for several categories, so only the done-task
		// section is kept visible and the others are hidden.
		ViewHolder holder = new ViewHolder();
		holder.direction = ((ImageView) v.findViewById(R.id.iv_status));
		holder.icon = ((NetworkImageView) v.findViewById(R.id.iv_icon));
		holder.title = ((TextView) v.findViewById(R.id.tv_title));
		holder.size = ((TextView) v.findViewById(R.id.tv_size));
		holder.time = ((TextView) v.findViewById(R.id.tv_time));

		holder.detailLayout = v.findViewById(R.id.detail_layout_async_task_done);
		holder.icon.setDefaultDrawable(R.drawable.icon_blue_photo);
		holder.icon.setImageCache(SmallPhotoCache.getInstance());
		holder.icon.setImageFadeIn(true);

		holder.detailLayout.setVisibility(View.VISIBLE);
		v.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
		v.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);
		return holder;
	}

	/**
	 * Divides by 1024 once for KB, and again for MB when the result is above 1024 KB, then
	 * truncates to two decimals. For example, 1234 bytes gives 1.205 KB and "1.2KB"; 3145728 bytes
	 * gives 3072 KB, then "3.0MB"; exactly 1048576 bytes stays "1024.0KB".
	 */
	private static String formatSize(long size) {
		float value = size / 1024.0F;
		String unit = "KB";

		if (value > 1024.0F) {
			value /= 1024.0F;
			unit = "MB";
		}
		return String.valueOf((int) (value * 100.0F) / 100.0F) + unit;
	}

	@Override
	protected void bindHolder(ChildViewHolder rhDataHolder, DetailItem rhdata) {
		ViewHolder holder = (ViewHolder) rhDataHolder;
		TaskItem item = (TaskItem) rhdata;

		// Media categories never show a count. For other categories with count 5 and title
		// "Title", the text becomes "Title  (5)", and SpanUtils highlights the appended suffix in
		// the task list count colour.
		if (item.count > 0 && !CategoryIds.isMediaCategory(item.type)) {
			String append = "  (" + String.valueOf(item.count) + ")";
			SpannableString title = SpanUtils.highlightText(item.title + append, append, 14, context
					.getResources().getColor(R.color.task_list_title_count_text), false);
			holder.title.setText(title);
		} else {
			holder.title.setText(item.title);
		}

		holder.size.setText(formatSize(item.size));
		holder.time.setText(item.dateText);

		bindIcon(holder.icon, item);

		// Direction 2 gets the download arrow; any other value, including 1, gets the upload
		// arrow.
		if (item.direction == 2) {
			holder.direction.setImageResource(R.drawable.async_task_direction_download);
		} else {
			holder.direction.setImageResource(R.drawable.async_task_direction_upload);
		}

		holder.layout.setVisibility(View.VISIBLE);
	}

	private void bindIcon(NetworkImageView view, TaskItem item) {
		// Pictures and videos that carry their object are loaded in the background under a key
		// from SizeEstimator or VideoKeyProvider. Without the object they show a fixed placeholder
		// drawable. Every other type falls back to the item's own icon.
		if (CategoryIds.isMediaCategory(item.type)) {
			if (item.type == 12) { // 图片
				if (item.picture == null) {
					view.setImageResource(R.drawable.icon_blue_photo);
				} else {
					String key = SizeEstimator.getImageKey(item.picture);
					PictureDetailBitmapWorker request = new PictureDetailBitmapWorker(item.picture);
					view.loadBitmap(key, false, request);
				}
			} else if (item.type == 15) { // 视频
				if (item.video == null) {
					view.setImageResource(R.drawable.icon_blue_video);
				} else {
					String key = VideoKeyProvider.getImageKey(item.video);
					VideoDetailBitmapWorker request = new VideoDetailBitmapWorker(item.video);
					view.loadBitmap(key, false, request);
				}
			} else {
				bindDefaultIcon(view, item);
			}
		} else {
			bindDefaultIcon(view, item);
		}
	}

	private void bindDefaultIcon(NetworkImageView view, TaskItem item) {
		// Rows are reused, so the view is reset and its background set to colour 0 (transparent)
		// before the item's drawable is set.
		view.reset();
		view.setBackgroundColor(0);
		view.setImageDrawable(item.icon);
	}
}
