/*
 * Keeps check state for a list of video groups. Each group has a VideoCheckManager looked up by
 * group id in checkStates, and the class keeps running totals of checked count and size. The
 * constructor sums the totals from the groups and the checked figures from every manager. After
 * that, toggleVideo, checkGroup and uncheckGroup change checkedCount and checkedSize by deltas
 * rather than recounting. Position lookups go through getGroupState, which yields null for a
 * missing or out-of-range group so callers skip it.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Video;
import com.drarivik.kbackup.aidl.VideoGroup;
import com.drarivik.kbackup.videomove.CheckSelection;
import com.drarivik.kbackup.videomove.CheckView;
import com.drarivik.kbackup.videomove.CheckView.CheckStatus;
import com.drarivik.kbackup.videomove.VideoCheckManager;

import java.util.List;

public final class CheckStateManager {
	/**
	 * Maps group ids 0 to 3 to title string resources; filled once in the static block and shared
	 * by all instances.
	 */
	private static final SparseIntArray groupTitleResIds = new SparseIntArray();

	// [groupId, state]
	private SparseArray<VideoCheckManager> checkStates;
	/**
	 * May be null; every position lookup checks against its size first.
	 */
	private List<VideoGroup> groups = null;
	/**
	 * Kept in step with the managers by deltas; getCheckedVideoIds may also reset checkedCount.
	 */
	private long checkedSize = 0;
	private int checkedCount = 0;
	/**
	 * Sum of each group's getTime() value, filled by computeTotals.
	 */
	private long totalSize;
	private int totalCount;

	/**
	 * checkStates must not be null, since computeChecked calls size() on it at once.
	 */
	public CheckStateManager(List<VideoGroup> groups,
			SparseArray<VideoCheckManager> checkStates) {
		this.groups = groups;
		this.checkStates = checkStates;
		computeTotals();
		computeChecked();
	}

	/**
	 * With a null groups list the totals keep their default of zero.
	 */
	private void computeTotals() {
		if (groups != null) {
			// compute totals
			totalSize = 0;
			totalCount = 0;
			for (VideoGroup group : groups) {
				totalSize += group.getTime();
				totalCount += group.getCount();
			}
		}

	}

	/**
	 * Counts every manager in checkStates, including any whose id matches no group in the list.
	 */
	private void computeChecked() {
		checkedCount = 0;
		checkedSize = 0;
		for (int i = 0; i < checkStates.size(); ++i) {
			VideoCheckManager mng = checkStates.valueAt(i);
			checkedCount += mng.getSelectedCount();
			checkedSize += mng.getSelectedSize();
		}
	}

	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	public long getCheckedSize() {
		return checkedSize;
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	/**
	 * A missing manager, or a null answer from isChecked, counts as checked. A null list, a null
	 * group or a position past the end counts as unchecked.
	 */
	public boolean isVideoChecked(int groupPosition, Video video) {
		if (groups == null || groupPosition >= groups.size()) {
			return false;
		}

		VideoGroup group = groups.get(groupPosition);
		if (group == null) {
			return false;
		}

		VideoCheckManager mng = checkStates.get(group.getId());
		if (mng != null) {
			Boolean checked = mng.isChecked(video);
			return checked == null ? true : checked;
		} else {
			return true;
		}
	}

	/**
	 * Reads the state the same way as isVideoChecked. On true it calls check and takes the video's
	 * size and one off the totals; on false it calls uncheck and adds them. Without a manager for
	 * the group nothing changes.
	 */
	public void toggleVideo(int groupPosition, int childPosition) {
		boolean isChecked;
		if (groups != null && groupPosition < groups.size()) {
			VideoGroup group = groups.get(groupPosition);
			if (group == null) {
				isChecked = false;
			} else {
				VideoCheckManager mng = checkStates.get(group.getId());
				if (mng != null) {
					Boolean checked = mng.isChecked((Video) group.getVideos()
							.get(childPosition));
					isChecked = checked == null ? true : checked;
				} else {
					isChecked = true;
				}
			}
		} else {
			isChecked = false;
		}

		if (isChecked) {
			if (groups == null || groupPosition >= groups.size()) {
				return;
			}

			VideoGroup group = groups.get(groupPosition);
			if (group == null) {
				return;
			}

			VideoCheckManager mng = checkStates.get(group.getId());
			if (mng != null) {
				Video video = (Video) group.getVideos().get(childPosition);
				mng.check(video);

				checkedSize -= video.getSize();
				checkedCount -= 1;
			}
		} else {
			if (groups == null || groupPosition >= groups.size()) {
				return;
			}

			VideoGroup group = groups.get(groupPosition);
			if (group == null) {
				return;
			}

			VideoCheckManager mng = checkStates.get(group.getId());
			if (mng != null) {
				Video video = (Video) group.getVideos().get(childPosition);
				mng.uncheck(video);

				checkedSize += video.getSize();
				checkedCount += 1;
			}
		}
	}
	
	private VideoCheckManager getGroupState(int groupPosition) {
		VideoCheckManager mng = null;
		if (groups != null && groupPosition < groups.size()) {
			VideoGroup group = groups.get(groupPosition);
			if (group == null) {
				mng = null;
			} else {
				mng = checkStates.get(group.getId());
			}
		}
		return mng;
	}

	/**
	 * Reads the selected count and size before selectAll and adds only the difference, so a group
	 * of 5 with 2 selected raises checkedCount by 3.
	 */
	private void checkGroup(int groupPosition) {
		VideoCheckManager mng = getGroupState(groupPosition);
		if (mng != null) {
			long selectedCount = mng.getSelectedCount();
			long selectedSize = mng.getSelectedSize();

			mng.selectAll();

			checkedCount += mng.getSelectedCount() - selectedCount;
			checkedSize += mng.getSelectedSize() - selectedSize;

		}
	}
	
	private void uncheckGroup(int groupPosition) {
		VideoCheckManager mng = getGroupState(groupPosition);
		if (mng != null) {
			long selectedSize = mng.getSelectedSize();
			long selectedCount = mng.getSelectedCount();
			mng.clearSelection();
			// The status is forced to NOT_CHECK after clearing, and the totals drop by the amounts
			// read before the clear.
			mng.selection.status = CheckStatus.NOT_CHECK;
			
			checkedSize -= selectedSize;
			checkedCount -= selectedCount;
		}
	}

	public void toggleGroup(int groupPosition) {
		VideoCheckManager mng = getGroupState(groupPosition);
		if (mng == null) {
			return;
		}
		
		CheckSelection selection = mng.selection;
		// A group is full when it is ALL_CHECK with no exceptions, or NOT_CHECK with every video
		// selected; such a group is unchecked. Every other group, whether empty or partly
		// selected, is fully checked.
		if (selection.status == CheckStatus.ALL_CHECK
				&& selection.unselectedSizes.size() == 0
				|| (selection.status == CheckStatus.NOT_CHECK && selection.selectedSizes
						.size() == mng.getCount())) {
			// unselectAll
			uncheckGroup(groupPosition);
		} else if (selection.status == CheckStatus.NOT_CHECK
				&& selection.selectedSizes.size() == 0
				|| (selection.status == CheckStatus.ALL_CHECK && selection.unselectedSizes
						.size() == mng.getCount())) {
			checkGroup(groupPosition);
		} else {
			checkGroup(groupPosition);
		}
	}

	public void updateCheckView(int groupPosition, CheckView checkView) {
		VideoCheckManager mng = getGroupState(groupPosition);
		if (mng == null) {
			return;
		}

		CheckSelection selection = mng.selection;
		// Uses the same tests as toggleGroup: a full group shows ALL_CHECK, an empty one
		// NOT_CHECK, and any other NOT_ALL_CHECK.
		if (selection.status == CheckStatus.ALL_CHECK
				&& selection.unselectedSizes.size() == 0 || (selection.status == CheckStatus.NOT_CHECK && selection.selectedSizes
				.size() == mng.getCount())) {
			checkView.setStatus(CheckStatus.ALL_CHECK);
		} else if (selection.status == CheckStatus.NOT_CHECK
				&& selection.selectedSizes.size() == 0 || (selection.status == CheckStatus.ALL_CHECK && selection.unselectedSizes
				.size() == mng.getCount())) {
			checkView.setStatus(CheckStatus.NOT_CHECK);
		} else {
			checkView.setStatus(CheckStatus.NOT_ALL_CHECK);
		}
	}

	static {

		groupTitleResIds
				.put(0,
						R.string.photostrim_tag_video_time_in_month_0_3);

		groupTitleResIds
				.put(1,
						R.string.photostrim_tag_video_time_in_month_3_6);
		groupTitleResIds.put(2,
				R.string.photostrim_tag_video_time_in_month_6_12);
		groupTitleResIds.put(3,
				R.string.photostrim_tag_video_time_out_year);
	}

	public void setGroupTitle(int groupPosition, TextView titleText) {
		if (groups != null && groupPosition < groups.size()) {
			VideoGroup group = groups.get(groupPosition);
			if (group == null) {
				return;
			}

			int groupId = group.getId();
			// indexOfKey tells a missing key from a stored value, since SparseIntArray.get returns
			// 0 for absent keys.
			Integer resId = groupTitleResIds.indexOfKey(groupId) >= 0 ? groupTitleResIds.get(groupId) : null;
			if (resId != null) {
				titleText.setText(resId);
			} else {
				// Any group id without an entry falls back to the title stored under key 3.
				resId = groupTitleResIds
						.get(3);
				titleText.setText(resId);
			}
		}
	}

	public void setGroupCountText(int groupPosition, TextView countText) {
		VideoCheckManager mng = getGroupState(groupPosition);
		if (mng == null) {
			return;
		}

		long selectedCount = mng.getSelectedCount();
		// Shows selected over total, for example 2/5.
		countText.setText(selectedCount + "/" + mng.getCount());
	}

	public VideoGroup getVideoGroup(int groupPosition) {
		return groups != null && groupPosition < groups.size() ? groups
				.get(groupPosition) : null;
	}

	/**
	 * Starts from an array sized by checkedCount and appends each group's ids in order. For
	 * ALL_CHECK it takes every video whose id, cast to int, is absent from unselectedSizes;
	 * otherwise it takes the keys of selectedSizes. A null group, a group without a manager, or a
	 * mismatched ALL_CHECK count stops the loop. If the ids outgrow the array, the array grows and
	 * checkedCount takes the new length: checkedCount 3 with two groups of two ids gives 4.
	 */
	public long[] getCheckedVideoIds() {
		long[] result = new long[checkedCount];
		if (groups == null) {
			return result;
		}

		int copied = 0;
		for (int i = 0, len = groups.size(); i < len; ++i) {
			long[] tmp = null;
			if (groups != null && i < groups.size()) {
				VideoGroup group = groups.get(i);
				if (group == null) {
					tmp = null;
				}else{
					VideoCheckManager mng = getGroupState(i);
					if (mng != null) {
						List<Video> videos = group.getVideos();
						
						if (mng.selection.status == CheckStatus.ALL_CHECK) {
							tmp = new long[videos.size() - mng.selection.unselectedSizes.size()];
							int j = 0;
							for (Video video : videos) {
								if (mng.selection.unselectedSizes.get(
										(int) video.getId(), null) == null) {
									tmp[j++] = video.getId();
								}
							}
							// Fewer ids than allocated means unselectedSizes named videos outside
							// this group; tmp becomes null and the loop ends below.
							if (tmp.length != j) {
								tmp = null;
							}
						} else {
							SparseArray<Long> checked = mng.selection.selectedSizes;
							tmp = new long[checked.size()];
							for (int j = 0; j < tmp.length; ++j) {
								tmp[j] = checked.keyAt(j);
							}
						}
					}
				}
			}
			
			if (tmp == null) {
				break;
			}

			if (tmp.length + copied > result.length) {
				long[] _tmp = result;
				result = new long[copied + tmp.length];
				if (copied > 0) {
					System.arraycopy(_tmp, 0, result, 0, copied);
				}
				checkedCount = result.length;
			}

			System.arraycopy(tmp, 0, result, copied, tmp.length);

			copied += tmp.length;
		}

		// Returns null when the ids copied differ from checkedCount, as after an early break.
		if (copied != checkedCount) {
			return null;
		} else {
			return result;
		}
	}

	public CheckStatus getCheckStatus() {
		// Zero checked gives NOT_CHECK, and checkedCount equal to totalCount gives ALL_CHECK; with
		// 10 videos and 4 checked the result is NOT_ALL_CHECK.
		return checkedCount == 0 ? CheckStatus.NOT_CHECK : checkedCount == totalCount ? CheckStatus.ALL_CHECK : CheckStatus.NOT_ALL_CHECK;
	}

	/**
	 * Runs checkGroup on each position, so the totals grow by each group's missing selection.
	 */
	public void checkAll() {
		for (int i = 0, count = getGroupCount(); i < count; ++i) {
			checkGroup(i);
		}
	}

	public void uncheckAll() {
		for (int i = 0, count = getGroupCount(); i < count; ++i) {
			uncheckGroup(i);
		}
	}

	/**
	 * Returns the same SparseArray passed in; changes made through it are not reflected in the
	 * cached totals.
	 */
	public SparseArray<VideoCheckManager> getCheckStates() {
		return checkStates;
	}

}
