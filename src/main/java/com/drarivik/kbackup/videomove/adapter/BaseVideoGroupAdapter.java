/*
 * Adapts a list of dated video groups to a two-level expandable list in which each child row holds
 * up to three videos. Selection lives in each video's select state, where setGroupSelected writes
 * 1 for selected and 0 for not. Row counts come from getChildrenCount, and getVideoPage slices a
 * group's list into pages of three. The count, name and id queries walk the same groups list.
 * selectAll writes states back through setGroupSelected, then refreshes the views and tells the
 * shared listener.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.adapter.PinnedHeaderExpandableBaseAdapter;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoGroupAdapter extends
		PinnedHeaderExpandableBaseAdapter {

	/**
	 * Shared with subclasses, which read it directly when binding views; null and empty both count
	 * as no groups.
	 */
	protected List<? extends VideoDateGroup> groups;
	protected Context context;
	/**
	 * Subclasses read this to decide whether selection controls are shown.
	 */
	protected boolean editable = false;
	/**
	 * Set through setListener; null means nobody is told of selection changes.
	 */
	protected SelectionListener listener;

	public BaseVideoGroupAdapter(Context context,
			List<? extends VideoDateGroup> groups) {
		super();
		this.context = context;
		this.groups = groups;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		// Yields 0 when there are no groups and 2 otherwise, whatever position is asked.
		return CollectionUtils.isCollectionEmpty(groups) ? 0 : 2;
	}

	@Override
	public void configurePinnedHeader(View header, int alpha) {
	}

	@Override
	public void configureheaderBtn(View header, float x, float y,
			int horizontalOffset) {
	}

	@Override
	public boolean getIsHaveHeader(int groupPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they shift whenever the groups list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns null only when the list is null or empty; an out-of-range index still throws from
	 * List.get.
	 */
	private VideoDateGroup getGroupAt(int groupPosition) {
		return (groups != null && !groups.isEmpty()) ? groups.get(groupPosition)
				: null;
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupAt(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		VideoDateGroup group = getGroupAt(groupPosition);
		List<Video> children = group == null ? null : group.videos;
		// The row's slice comes from getVideoPage as a subList view backed by the group's list; a
		// group without videos gives null.
		return (children == null || children.isEmpty()) ? null
				: getVideoPage(children, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds the video count up to whole rows of three: 7 videos give 7/3 = 2, plus 1 for the
		// remainder, so 3 rows.
		VideoDateGroup group = getGroupAt(groupPosition);
		List<Video> videos = group == null ? null : group.videos;
		// 每行显示3个视频，返回行数
		return (videos == null || videos.isEmpty()) ? 0 : (videos.size() % 3 == 0) ? (videos
				.size() / 3) : (videos.size() / 3) + 1;
	}

	/**
	 * Returns the pageIndex-th slice of up to three videos. With 7 videos and page 2, start is 6
	 * and 6+3 exceeds 7, so end is 7%3+6 = 7 and the slice holds one video.
	 */
	protected static List<Video> getVideoPage(List<Video> videos,
			int pageIndex) {
		if (videos == null) {
			return null;
		} else {
			int ret = videos.size();
			int start = 3 * pageIndex;
			int end = ((start + 3) <= ret) ? (start + 3) : (ret % 3 + start);
			return videos.subList(start, end);
		}
	}

	/**
	 * Expands each index from 0 to groups.size()-1; does nothing if either the view or the list is
	 * null.
	 */
	public final void expandAllGroups(ExpandableListView exListView) {
		if (exListView != null && groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				exListView.expandGroup(i);
			}
		}
	}

	/**
	 * Gathers names of videos whose select state is 1, in group order and then list order; no
	 * groups yields an empty list, not null.
	 */
	public final List<String> getSelectedNames() {
		List<String> ns = new ArrayList<String>();

		if (CollectionUtils.isCollectionEmpty(groups)) {
			return ns;
		}

		for (int i = 0; i < groups.size(); i++) {
			if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
				for (Video video : groups.get(i).videos) {
					if (video.getSelectState() == 1) {
						ns.add(video.getName());
					}
				}
			}
		}

		return ns;
	}

	/**
	 * Mirrors getSelectedNames but matches state 0, so a video in any other state is in neither
	 * list.
	 */
	public final List<String> getUnselectedNames() {
		List<String> ns = new ArrayList<String>();

		if (CollectionUtils.isCollectionEmpty(groups)) {
			return ns;
		}

		for (int i = 0; i < groups.size(); i++) {
			List<Video> videos = groups.get(i).videos;
			if (!CollectionUtils.isCollectionEmpty(videos)) {
				for (Video video : videos) {
					if (video.getSelectState() == 0) {
						ns.add(video.getName());
					}
				}
			}
		}

		return ns;
	}
	
	/**
	 * Joins the per-group results of getSelectedIdsInGroup in group order.
	 */
	public final List<Long> getSelectedIds() {
		List<Long> result = new ArrayList<Long>();

		if (CollectionUtils.isCollectionEmpty(groups)) {
			return result;
		}

		for (int i = 0; i < groups.size(); i++) {
			if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
				List<Long> ids = getSelectedIdsInGroup(i);
				if (!CollectionUtils.isCollectionEmpty(ids)) {
					result.addAll(ids);
				}
			}
		}
		return result;
	}
	
	/**
	 * A null group gives an empty list; an out-of-range position throws from List.get.
	 */
	private List<Long> getSelectedIdsInGroup(int groupPosition) {
		List<Long> result = new ArrayList<Long>();
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			if (groups.get(groupPosition) != null) {
				List<Video> videos = groups.get(groupPosition).videos;
				if (!CollectionUtils.isCollectionEmpty(videos)) {
					for (Video video : videos) {
						if (video.getSelectState() == 1) {
							result.add(video.getId());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sums the sizes of the groups' video lists, skipping null or empty ones.
	 */
	public final int getTotalVideoCount() {
		int totalCount = 0;
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (VideoDateGroup group : groups) {
				if (!CollectionUtils.isCollectionEmpty(group.videos)) {
					totalCount += group.videos.size();
				}
			}
		}
		return totalCount;
	}

	/**
	 * Adds up getSelectedCountInGroup for each group that has videos.
	 */
	public final int getSelectedCount() {
		int count = 0;
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				if (!CollectionUtils.isCollectionEmpty(groups.get(i).videos)) {
					int count_in_g = getSelectedCountInGroup(i);
					count += count_in_g;
				}
			}
		}
		return count;
	}

	public final int getVideoCountInGroup(int groupPosition) {
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			if (groups.get(groupPosition) != null) {
				List<Video> videos = groups.get(groupPosition).videos;
				if (!CollectionUtils.isCollectionEmpty(videos)) {
					return videos.size();
				}
			}
		}
		return 0;
	}

	public final int getSelectedCountInGroup(int groupPosition) {
		int count = 0;
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			if (groups.get(groupPosition) != null) {
				List<Video> videos = groups.get(groupPosition).videos;
				if (!CollectionUtils.isCollectionEmpty(videos)) {
					for (Video video : videos) {
						if (video.getSelectState() == 1) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Writes 1 or 0 to every video in the group without refreshing anything; callers must call
	 * notifyDataSetChanged and the listener themselves, as selectAll does.
	 */
	protected final void setGroupSelected(int groupPosition, boolean selected) {
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			if (groups.get(groupPosition) != null) {
				List<Video> videos = groups.get(groupPosition).videos;
				if (!CollectionUtils.isCollectionEmpty(videos)) {
					for (Video video : videos) {
						video.setSelectState(selected ? 1 : 0);
					}
				}
			}
		}
	}

	/**
	 * With no groups it returns without refreshing or calling the listener.
	 */
	public final void selectAll(boolean selected) {
		if (!CollectionUtils.isCollectionEmpty(groups)) {
			for (int i = 0; i < groups.size(); i++) {
				setGroupSelected(i, selected);
			}

			notifyDataSetChanged();

			if (listener != null) {
				listener.onSelectionChanged();
			}
		}
	}

	public final void setListener(SelectionListener listener) {
		this.listener = listener;
	}
}
