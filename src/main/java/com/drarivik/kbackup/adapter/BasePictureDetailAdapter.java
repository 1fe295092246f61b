/*
 * Provides the shared base for expandable lists of picture groups shown as rows of three
 * thumbnails. Each group's picture list is cut into three-picture slices, one slice per child row.
 * getGroupView and getChildView inflate or reuse row views, create their holders through the
 * abstract create methods, fill in the common views, and then hand binding to the abstract bind
 * methods. Subclasses decide check state through isPictureChecked, which countSelected uses. The
 * flat-position helpers map a cell back to its index across all groups.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.define.PictureDirs;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.PictureDetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BasePictureDetailAdapter extends
		BaseExpandableListAdapter {

	/**
	 * Gives the check state of a group and an int code for each state.
	 */
	public enum CheckStatus {
		ALL_CHECK(1), // 全选
		NOT_ALL_CHECK(2), // 半选，不等于未选
		NOT_CHECK(3); // 未选
		private int value;

		CheckStatus(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}

	protected OnPictureCheckedListener listener;

	/**
	 * Read directly by every count and lookup, so its order sets the group order and the flat
	 * picture positions.
	 */
	protected List<? extends PictureGroup2> groups;
	protected Context context;
	protected BackupEngineClient engine;
	protected ImageCache photoCache;
	protected Locale locale; // locale used to format dates

	/**
	 * The context comes from the application, and the engine and the small photo cache come from
	 * their shared instances. The locale comes from AccountUtils.
	 */
	public BasePictureDetailAdapter(List<? extends PictureGroup2> groups) {
		this.groups = groups;
		this.context = KBackupApplication.mContext;
		this.engine = BackupEngineClient.getInstance();
		this.photoCache = SmallPhotoCache.getInstance();
		this.locale = AccountUtils.getLocale();
	}

	/**
	 * Empties each group's picture list in place rather than an image cache, so afterwards every
	 * group reports zero child rows.
	 */
	protected final void clearPhotoCache() {
		if (groups == null || groups.size() == 0) {
			return;
		}

		for (PictureGroup2 group : groups) {
			if (group.pictures != null) {
				group.pictures.clear();
			}
		}
	}

	public final void setListener(OnPictureCheckedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		// A null list counts as zero groups; a non-empty list trusts positions to be in range.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up to whole rows of three: 7 pictures give (7-1)/3+1 = 3 rows and 3 pictures give
		// 1 row.
		PictureGroup2 group = getGroupItem(groupPosition);
		if (group != null && group.pictures != null && !group.pictures.isEmpty()) {
			return (group.pictures.size() - 1) / 3 + 1;
		}

		return 0;
	}

	/**
	 * Returns null only when the list is null or empty. An out-of-range position on a non-empty
	 * list throws IndexOutOfBoundsException.
	 */
	public final PictureGroup2 getGroupItem(int groupPosition) {
		if (groups != null && !groups.isEmpty()) {
			return groups.get(groupPosition);
		}

		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildPictures(groupPosition, childPosition);
	}

	/**
	 * Returns a subList view of the group's pictures, so changes to the group list show through
	 * it. For 7 pictures, row 2 spans indexes 6 to min(9, 7) = 7, which is one picture. Null is
	 * returned for a missing or empty group.
	 */
	private List<Picture> getChildPictures(int groupPosition, int childPosition) {
		PictureGroup2 group = getGroupItem(groupPosition);
		List<Picture> picList = null;
		if (group != null && group.pictures != null && !group.pictures.isEmpty()) {
			int fromIndex = childPosition * 3;
			int toIndex = Math.min(fromIndex + 3, group.pictures.size());
			picList = group.pictures.subList(fromIndex, toIndex);
		}

		return picList;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		PictureGroup2 group = getGroupItem(groupPosition);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.picture_dir_detail_group_item, parent, false);
		}

		// The holder is stored on the view as its tag, so a recycled view skips the lookups and is
		// only bound again.
		TextViewHolder holder = (TextViewHolder) convertView.getTag();
		if (holder == null) {
			holder = createGroupHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.text_count);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.text_check_info);
			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.check_box);
			convertView.setTag(holder);
		}

		bindGroupHolder(groupPosition, group, holder);

		return convertView;
	}

	/**
	 * Builds a new formatter from a localized pattern on each call. If building or formatting
	 * fails, formatTime stays null and the method returns the string "null".
	 */
	protected final String formatTime(long time) {
		SimpleDateFormat formater = null;
		try {
			formater = new SimpleDateFormat(
					context.getString(R.string.detail_picture_time_formater),
					locale);
		} catch (Exception e) {
		}

		Date date = new Date(time);
		String formatTime = null;
		try {
			formatTime = formater.format(date);
		} catch (Exception e) {
		}

		return formatTime + "";
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		List<Picture> picList = getChildPictures(groupPosition, childPosition);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.picture_dir_detail_child_item, parent, false);

			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			Resources res = context.getResources();
			// Falls back to the screen width when the parent has not been measured yet.
			int width = parent.getWidth();
			if (width <= 0) {
				width = DensityUtils.getScreenSize(context)[0];
			}
			int padding = res
					.getDimensionPixelSize(R.dimen.picture_dir_detail_item_padding);
			int emptySpace = res
					.getDimensionPixelSize(R.dimen.picture_dir_detail_item_divider_large);
			// The row height is a third of the width left after side padding and two gaps, plus
			// one gap. For a width of 1080, padding 24 and gap 12, that is (1080-48-24)/3+12 =
			// 348. It is set only on a new inflate, so recycled rows keep their first height.
			params.height = (width - padding * 2 - emptySpace * 2) / 3
					+ emptySpace;
			convertView.setLayoutParams(params);
		}

		PictureViewHolder holder = (PictureViewHolder) convertView.getTag();
		if (holder == null) {
			holder = createChildHolder(convertView);

			holder.itemLayout1 = convertView
					.findViewById(R.id.picture_layout_left);
			holder.itemLayout2 = convertView
					.findViewById(R.id.picture_layout_middle);
			holder.itemLayout3 = convertView
					.findViewById(R.id.picture_layout_right);
			holder.checkLayout1 = convertView.findViewById(R.id.cover_left);
			holder.checkLayout2 = convertView.findViewById(R.id.cover_middle);
			holder.checkLayout3 = convertView.findViewById(R.id.cover_right);
			holder.checkBox1 = (ImageView) convertView
					.findViewById(R.id.check_view_left);
			holder.checkBox2 = (ImageView) convertView
					.findViewById(R.id.check_view_middle);
			holder.checkBox3 = (ImageView) convertView
					.findViewById(R.id.check_view_right);
			holder.photoView1 = (NetworkImageView) convertView
					.findViewById(R.id.picture_left);
			holder.photoView2 = (NetworkImageView) convertView
					.findViewById(R.id.picture_middle);
			holder.photoView3 = (NetworkImageView) convertView
					.findViewById(R.id.picture_right);

			// Every cell shares the same small photo cache, fades its image in and shows a default
			// icon until the image loads.
			holder.photoView1
					.setDefaultDrawable(R.drawable.icon_picture_default);
			holder.photoView2
					.setDefaultDrawable(R.drawable.icon_picture_default);
			holder.photoView3
					.setDefaultDrawable(R.drawable.icon_picture_default);
			holder.photoView1.setImageCache(photoCache);
			holder.photoView2.setImageCache(photoCache);
			holder.photoView3.setImageCache(photoCache);
			holder.photoView1.setImageFadeIn(true);
			holder.photoView2.setImageFadeIn(true);
			holder.photoView3.setImageFadeIn(true);

			// The three lists hold the left, middle and right cells in that order, so subclasses
			// can index a cell by its place in the row.
			holder.itemLayouts = new ArrayList<View>(3);
			holder.checkLayouts = new ArrayList<View>(3);
			holder.checkBoxes = new ArrayList<ImageView>(3);
			holder.photoViews = new ArrayList<NetworkImageView>(3);

			holder.photoViews.add(holder.photoView1);
			holder.photoViews.add(holder.photoView2);
			holder.photoViews.add(holder.photoView3);
			holder.itemLayouts.add(holder.itemLayout1);
			holder.itemLayouts.add(holder.itemLayout2);
			holder.itemLayouts.add(holder.itemLayout3);

			holder.checkLayouts.add(holder.checkLayout1);
			holder.checkLayouts.add(holder.checkLayout2);
			holder.checkLayouts.add(holder.checkLayout3);

			holder.checkBoxes.add(holder.checkBox1);
			holder.checkBoxes.add(holder.checkBox2);
			holder.checkBoxes.add(holder.checkBox3);

			convertView.setTag(holder);
		}

		// picList may be null and may hold fewer than three pictures on a group's last row, so the
		// subclass must handle the spare cells.
		bindChildHolder(groupPosition, childPosition, holder, picList);

		return convertView;
	}

	// get the total picture count of a group
	protected final int getGroupPictureCount(int groupPosition) {
		PictureGroup2 group = getGroupItem(groupPosition);
		return group == null || group.pictures == null ? 0
				: group.pictures.size();
	}

	// groupPosition: current group position. groupPicPosition: current picture
	// position in current child item. return global position of the picture
	protected final int getFlatPosition(int groupPosition, int childPosition,
			int groupPicPosition) {
		// Adds up the full picture count of every earlier group: with groups of 5 and 7 pictures,
		// group 1, row 1, cell 2 gives 5 + 3 + 2 = 10.
		int flatPosition = 0;
		for (int i = 0; i < groupPosition; i++) {
			flatPosition += getGroupPictureCount(i);
		}

		// 3 means one child item has three picture cells
		flatPosition += childPosition * 3 + groupPicPosition;

		return flatPosition;
	}

	/**
	 * Returns {checked count, sum of getFileSize() over the checked pictures}. The group and its
	 * picture list must be non-null here, unlike in getChildrenCount.
	 */
	protected final long[] countSelected(int groupPosition) {
		long checkedCount = 0;
		long checkedSize = 0;

		PictureGroup2 group = getGroupItem(groupPosition);
		for (Picture picture : group.pictures) {
			if (isPictureChecked(picture)) {
				checkedCount++;
				checkedSize += picture.getFileSize();
			}
		}

		return new long[]{checkedCount, checkedSize};
	}

	/**
	 * Maps the check state to the selected or unselected checkbox drawable.
	 */
	protected static int getCheckIcon(boolean checked) {
		return checked ? R.drawable.pic_detail_checkbox_selected
				: R.drawable.pic_detail_checkbox_unselected;
	}

	/**
	 * Keys the load by the picture's name, and passes the negation of isFlagOne as the second
	 * argument, with a worker made for this picture.
	 */
	protected static void loadThumbnail(NetworkImageView view, Picture picture) {
		PictureDetailBitmapWorker bitmapWorker = new PictureDetailBitmapWorker(
				picture);
		view.loadBitmap(PictureDirs.getPictureName(picture),
				!picture.isFlagOne(), bitmapWorker);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are never selectable, so list item selection never fires for them.
		return false;
	}

	/**
	 * Hooks called in a fixed order: create a holder once per new view, let the base fill its
	 * common fields, then bind on every getView.
	 */
	protected abstract TextViewHolder createGroupHolder();

	protected abstract void bindGroupHolder(int groupPosition, PictureGroup2 group, TextViewHolder holder);

	protected abstract PictureViewHolder createChildHolder(View convertView);

	protected abstract void bindChildHolder(int groupPosition, int childPosition, PictureViewHolder holder, List<Picture> picList);

	protected abstract boolean isPictureChecked(Picture picture);

}
