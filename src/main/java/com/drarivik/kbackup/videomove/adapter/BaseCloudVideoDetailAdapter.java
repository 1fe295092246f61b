/*
 * Adapts date groups of videos for a pinned-header expandable list, where each group's videos are
 * split into rows of three and each row is one child. The group list is held by reference.
 * Selection state lives on the Video objects themselves, with 1 meaning selected and 0 unselected.
 * The counting, path and id helpers read that state, while setAllSelected and setGroupSelected
 * write it. Subclasses supply the views and read editMode when they bind; after a bulk selection
 * change the adapter refreshes first and then tells the SelectionListener.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.adapter.PinnedHeaderExpandableAdapter;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情的父试图中adapter
 */
public abstract class BaseCloudVideoDetailAdapter extends PinnedHeaderExpandableAdapter {

	/**
	 * Number of videos per child row; both the row slicing and the child count depend on it.
	 */
	private static final int PIC_PAGE_SIZE = 3;

	protected Context context;
	/**
	 * Held by reference, so changes made elsewhere to these groups or their Video objects show up
	 * on the next redraw.
	 */
	protected List<? extends VideoDateGroup> groups;
	protected boolean editMode = false;

	protected SelectionListener listener;

	public BaseCloudVideoDetailAdapter(Context context,
			List<? extends VideoDateGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Returns null when the list is null or empty; otherwise the position is passed straight to
	 * List.get, which throws for an out-of-range index.
	 */
	public VideoDateGroup getGroupItem(int groupPosition) {
		return groups == null ? null
				: (groups.isEmpty() ? null : groups
						.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Null when the group is missing or has no videos; otherwise the row's slice from
	 * getPageVideos.
	 */
	public List<Video> getChildVideos(int groupPosition, int childPosition) {
		VideoDateGroup item = getGroupItem(groupPosition);
		return item == null ? null : ((item.videos == null || item.videos.isEmpty()) ? null
				: getPageVideos(item.videos, childPosition));
	}

	protected List<Video> getPageVideos(final List<Video> videos,
			final int childPosition) {
		List<Video> data = null;
		if (videos != null) {
			int maxIndex = videos.size();
			// Example with 7 videos and row 2: startIndex is 6, and 6 + 3 exceeds 7, so length is
			// 7 % 3 = 1 and the slice is [6, 7).
			int startIndex = PIC_PAGE_SIZE * childPosition;
			int length = startIndex + PIC_PAGE_SIZE <= maxIndex ? PIC_PAGE_SIZE
					: maxIndex % PIC_PAGE_SIZE;
			// subList returns a view backed by the group's list, so selection changes made through
			// the slice land on the same Video objects.
			data = videos.subList(startIndex, startIndex + length);
		}
		return data;
	}

	/**
	 * Ceiling division by the page size: 7 videos give 7 / 3 + 1 = 3 rows, while 6 videos give
	 * exactly 2.
	 */
	private int getPageCount(int size) {
		return (size % PIC_PAGE_SIZE == 0) ? (size / PIC_PAGE_SIZE) : (size
				/ PIC_PAGE_SIZE + 1);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		VideoDateGroup item = getGroupItem(groupPosition);
		return item == null ? 0 : (item.videos == null ? 0 : getPageCount(item.videos
				.size()));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildVideos(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		// The result does not depend on the position; it only tells an empty group list apart from
		// a non-empty one.
		return CollectionUtils.isCollectionEmpty(groups) ? 0 : 2;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean getIsHaveHeader(int groupPosition) {
		return true;
	}

	@Override
	public void configurePinnedHeader(View header, int groupPosition) {

	}

	@Override
	public void configureheaderBtn(View headerView, float headerPositionX,
			float headerPositionY, int groupPosition) {

	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	/**
	 * Expands every group so all rows show; does nothing for a null view or null groups.
	 */
	public void expandAllGroups(ExpandableListView listView) {
		if (listView == null) {
			return;
		}
		if (groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	public List<String> getSelectedPaths() {
		List<String> list = new ArrayList<String>();
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
					for (Video item : groups.get(i).videos) {
						// Only state 1 counts as selected here, and only 0 counts as unselected in
						// getUnselectedPaths, so a video with any other state is left out of both
						// lists.
						if (item.getSelectState() == 1) {
							list.add(item.getPath());
						}
					}
				}
			}
		}
		return list;
	}

	public List<String> getUnselectedPaths() {
		List<String> list = new ArrayList<String>();
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
					for (Video item : groups.get(i).videos) {
						if (item.getSelectState() == 0) {
							list.add(item.getPath());
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Collects ids group by group in list order, handing each group's scan to
	 * getSelectedIdsInGroup.
	 */
	public List<Long> getSelectedIds() {
		List<Long> list = new ArrayList<Long>();
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
					List<Long> ids = getSelectedIdsInGroup(i);
					if (!CollectionUtils.isCollectionEmpty(ids)) {
						list.addAll(ids);
					}
				}
			}
		}
		return list;
	}

	private List<Long> getSelectedIdsInGroup(int position) {
		List<Long> list = new ArrayList<Long>();
		if (!CollectionUtils.isCollectionEmpty(groups) && groups.get(position) != null) {
			if (!CollectionUtils.isCollectionEmpty(groups.get(position).videos)) {
				for (Video item : groups.get(position).videos) {
					if (item.getSelectState() == 1) {
						list.add(item.getId());
					}
				}
			}
		}
		return list;
	}

	public int getVideoCount() {
		int videoCount = 0;
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (VideoDateGroup item : groups) {
				if (!CollectionUtils.isCollectionEmpty(item.videos)) {
					videoCount += item.videos.size();
				}
			}
		}
		return videoCount;
	}

	/**
	 * Sums getGroupSelectedCount over all groups; groups with no videos add nothing.
	 */
	public int getSelectedCount() {
		int selectedCount = 0;
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
					selectedCount += getGroupSelectedCount(i);
				}
			}
		}
		return selectedCount;
	}

	public int getGroupVideoCount(int groupIndex) {
		if (!CollectionUtils.isCollectionEmpty(groups) && groups.get(groupIndex) != null) {
			return CollectionUtils.isCollectionEmpty(groups.get(groupIndex).videos) ? 0
					: groups.get(groupIndex).videos.size();
		} else {
			return 0;
		}
	}

	public int getGroupSelectedCount(int groupIndex) {
		int selectedCount = 0;
		if (!CollectionUtils.isCollectionEmpty(groups) && groups.get(groupIndex) != null) {
			List<Video> videos = groups.get(groupIndex).videos;
			if (!CollectionUtils.isCollectionEmpty(videos)) {
				for (Video item : videos) {
					if (item.getSelectState() == 1) {
						selectedCount++;
					}
				}
			}
		}
		return selectedCount;
	}

	/**
	 * Writes the state to every video first, then refreshes the list, then notifies the listener,
	 * so the listener sees the updated counts.
	 */
	public void setAllSelected(boolean selected) {
		if (CollectionUtils.isCollectionEmpty(groups)) {
			return;
		}
		for (int i = 0; i < groups.size(); i++) {
			setGroupSelected(i, selected);
		}
		notifyDataSetChanged();

		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	/**
	 * Changes only the model; callers must refresh the views and notify the listener themselves,
	 * as setAllSelected and the group checkbox handler do.
	 */
	protected void setGroupSelected(int index, boolean selected) {
		if (!CollectionUtils.isCollectionEmpty(groups) && groups.get(index) != null) {
			List<Video> videos = groups.get(index).videos;
			if (!CollectionUtils.isCollectionEmpty(videos)) {
				for (Video item : videos) {
					item.setSelectState(selected ? 1 : 0);
				}
			}
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

}
