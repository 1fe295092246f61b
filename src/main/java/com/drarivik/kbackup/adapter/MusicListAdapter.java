/*
 * Backs an expandable, pinned-header list of music groups and their tracks, and tracks which
 * tracks are checked. Groups and child lists are read from two SparseArrays by the same integer
 * key as the list position. Check changes made through group boxes, track boxes, track rows or the
 * pinned header update item flags and recompute the group's checkedCount, checkedSize and checked
 * flag. Each change then calls notifyDataSetChanged so visible rows rebind, and reports totals to
 * the SelectionListener. When checkable is true, check controls only appear and respond while
 * editing is on; otherwise they follow each group's selectable flag.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.videomove.FileSizeFormatter;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends PinnedHeaderExpandableAdapter {
	
	/**
	 * Keyed by group position; getGroupCount and getGroup treat key i as position i, and children
	 * must use the same keys.
	 */
	protected SparseArray<MusicGroup> groups;
	/**
	 * Track lists per group, under the same key as the matching entry in groups; a missing key is
	 * treated as a group with no children.
	 */
	protected SparseArray<List<MusicItem>> children;
	protected com.drarivik.kbackup.ui.widget.networkimageview.ImageCache imageLoader;
	/**
	 * When true, check boxes and size texts are shown and wired only while editing is set; when
	 * false, visibility depends on each group's selectable flag instead.
	 */
	protected boolean checkable = false;
	private boolean editing = false;
	
	/**
	 * Taken from the application-wide static context at construction, so inflation and drawable
	 * lookup do not depend on any Activity.
	 */
	protected Context context = KBackupApplication.mContext;
	
	protected SelectionListener listener;
	
	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Expands positions 0 to groups.size() - 1; calling it with a null view or before groups is
	 * set does nothing.
	 */
	public void expandAllGroups(ExpandableListView listView) {
		if (listView != null && groups != null) {
			for (int i = 0; i < groups.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}
	
	public MusicListAdapter(SparseArray<MusicGroup> groups,
            SparseArray<List<MusicItem>> children, boolean checkable) {
        this.groups = groups;
        this.children = children;
        this.checkable = checkable;
    }
	
	/**
	 * Unselectable groups are skipped entirely and keep their current counters. For each
	 * selectable group, checkedCount jumps to totalCount or 0, while checkedSize is summed from
	 * the children, e.g. checking a group whose tracks are 2000 and 3000 bytes gives checkedSize
	 * 5000. The listener is notified once at the end, not per group.
	 */
	public void setAllChecked(boolean checked) {
		if (isDataValid()) {
			for (int i = 0; i < groups.size(); i++) {
				MusicGroup g = groups.get(i);
				if (!g.selectable) {
					continue;
				}
				g.checked = checked;
				if (checked) {
					g.checkedCount = g.totalCount;
				} else {
					g.checkedCount = 0;
				}
				
				long itemSize = 0;
				List<MusicItem> list = children.get(i);
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						MusicItem item = list.get(j);
						item.checked = checked;
						if (item.checked) {
							itemSize += item.size;
						}
					}
				}
				g.checkedSize = itemSize;
			}
			
			notifyDataSetChanged();
			
			if (listener != null) {
				listener.onSelectionChanged(getCheckedCount(), getCheckedSize());
			}
		}
	}
	
	/**
	 * True when either array is null or either is empty, so a group array with no child lists
	 * still counts as empty.
	 */
	public boolean isDataEmpty() {
		return !(groups != null && children != null 
    			&& groups.size() != 0 && children.size() != 0);
	}
	
	/**
	 * Sums the cached checkedCount of selectable groups instead of walking the tracks, so it is
	 * only as accurate as the counters kept by the check handlers.
	 */
	public int getCheckedCount() {
		if (groups != null) {
			int count = 0;
	    	for (int i = 0; i < groups.size(); i++) {
	    		MusicGroup g = groups.valueAt(i);
	    		if (g.selectable) {
	    			count += g.checkedCount;
	    		}
	    	}
	    	return count;
		} else {
			return 0;
		}
	}
	
	/**
	 * Counts tracks in every group, selectable or not, unlike getCheckedCount.
	 */
	public int getTotalCount() {
		if (groups != null) {
			int total = 0;
	    	for (int i = 0; i < groups.size(); i++) {
	    		MusicGroup g = groups.valueAt(i);
	    		total += g.totalCount;
	    	}
	    	return total;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns an empty list, never null, when the two arrays are missing or their sizes differ;
	 * tracks in unselectable groups are never included.
	 */
	public List<Long> getCheckedIds() {
		List<Long> result = new ArrayList<Long>();
		
		if (isDataValid()) {
			for (int i = 0; i < groups.size(); i++) {
				MusicGroup g = groups.get(i);
				if (!g.selectable) {
					continue;
				}
				
				List<MusicItem> list = children.get(i);
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						MusicItem item = list.get(j);
						if (item.checked) {
							result.add(item.id);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Mirror of getCheckedIds with the same skipping rules, so checked and unchecked ids together
	 * cover only the selectable groups.
	 */
	public List<Long> getUncheckedIds() {
		List<Long> result = new ArrayList<Long>();
		
		if (isDataValid()) {
			for (int i = 0; i < groups.size(); i++) {
				MusicGroup g = groups.get(i);
				if (!g.selectable) {
					continue;
				}
				
				List<MusicItem> list = children.get(i);
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						MusicItem item = list.get(j);
						if (!item.checked) {
							result.add(item.id);
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Recomputes the byte total from item flags instead of the cached group checkedSize, returning
	 * 0 when the data is invalid.
	 */
	public long getCheckedSize() {
		long result = 0;
		
		if (isDataValid()) {
			for (int i = 0; i < groups.size(); i++) {
				MusicGroup g = groups.get(i);
				if (!g.selectable) {
					continue;
				}
				
				List<MusicItem> list = children.get(i);
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						MusicItem item = list.get(j);
						if (item.checked) {
							result += item.size;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Guards the selection walks: they index both arrays with the same key, so a size mismatch
	 * makes all of them report nothing.
	 */
	private boolean isDataValid() {
		return groups != null && children != null && groups.size() == children.size();
	}
	
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		return groups.size() == 0 ? 0 : 2;
	}

	@Override
	public void configurePinnedHeader(View v, int position) {
		if (v == null) {
			return;
		}
		MusicGroup g = (MusicGroup) getGroup(position);
		
	}

	/**
	 * Coordinates are tested against the check box hit rectangle, so taps elsewhere on the pinned
	 * header do nothing. The new state is the inverse of what the box currently shows, and it is
	 * pushed to every track of the group.
	 */
	@Override
	public void handlePinnedHeaderClick(View v, float x, float y, int position) {
		if (v == null) {
			return;
		}
		CheckBox cb = (CheckBox) v.findViewById(R.id.check_box);
		Rect rect = new Rect();
		cb.getHitRect(rect);
		if (rect.contains((int)x, (int)y)) {
			MusicGroup g = (MusicGroup) getGroup(position);
			g.checked = !cb.isChecked();
			cb.setChecked(g.checked);
			updateGroupSelection(g, position);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean isHeaderVisible(int position) {
		return true;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no stored list reports zero children rather than failing.
		List<MusicItem> list = children.get(groupPosition);
		return list != null ? list.size() : 0;
	}
	
	@Override
	public int getChildTypeCount() {
		return 2;
	}
	
	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<MusicItem> list = children.get(groupPosition);
		// Out-of-range positions yield null instead of throwing.
		return (list != null && childPosition < list.size()) 
				? list.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		MusicGroup g = groups.get(groupPosition);
		return g != null ? g.id : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		List<MusicItem> list = children.get(groupPosition);
		if (list != null && childPosition < list.size()) {
			MusicItem item = list.get(childPosition);
			if (item != null) {
				return item.id;
			}
		}
		return 0;
	}

	/**
	 * bindGroupView first applies content and default visibility; the branches below then override
	 * visibility and click handling for the current mode.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View child,
			ViewGroup group) {
		final MusicGroup g = (MusicGroup) getGroup(groupPosition);
		
		final int position = groupPosition;
		if (child == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = inflater.inflate(R.layout.music_detail_list_group, null);
		}
		
		final GroupViewHolder holder = bindGroupView(child, g, position);
		
		// In edit-gated mode the total count is swapped for the checked-info text while editing,
		// and back when not editing.
		if (checkable) {
			if (editing) {
				holder.totalCountText.setVisibility(View.GONE);
				holder.checkInfoText.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onGroupCheckChanged(g, holder, position);
					}
					
				});
			} else {
				holder.totalCountText.setVisibility(View.VISIBLE);
				holder.checkInfoText.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				// Recycled rows keep their old listeners, so they are removed to stop a stale
				// click acting on a group bound earlier.
				clearGroupListeners(holder);
			}
		} else {
			if (g.selectable) {
				List<MusicItem> list = children.get(position);
				// A selectable group with no tracks hides its texts and gets no listener, leaving
				// nothing to toggle.
				if (list == null || list.size() == 0) {
					holder.nameText.setVisibility(View.GONE);
					holder.totalCountText.setVisibility(View.GONE);
					holder.checkInfoText.setVisibility(View.GONE);
					clearGroupListeners(holder);
				} else {
					holder.checkBox.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							onGroupCheckChanged(g, holder, position);
						}
						
					});
				}
			} else {
				clearGroupListeners(holder);
			}
		}
		
		return child;
	}
	
	/**
	 * By the time onClick runs, the CheckBox has already toggled itself, so isChecked is the new
	 * state. Clicks outside editing are ignored in edit-gated mode even if a listener survived.
	 */
	private void onGroupCheckChanged(MusicGroup g, GroupViewHolder holder, int position) {
		if (checkable && !editing) {
			return;
		}
		g.checked = holder.checkBox.isChecked();
		updateGroupSelection(g, position);
		notifyDataSetChanged();
	}
	
	private void clearGroupListeners(GroupViewHolder holder) {
		if (holder != null) {
			holder.checkBox.setOnClickListener(null);
			holder.nameText.setOnClickListener(null);
			holder.checkInfoText.setOnClickListener(null);
		}
	}

	/**
	 * Rebinding all rows is what shows or hides the check controls, since visibility is only
	 * decided in the getView methods.
	 */
	public void setEditing(boolean isEditing) {
		editing = isEditing;
		notifyDataSetChanged();
	}
	
	public void setImageLoader(com.drarivik.kbackup.ui.widget.networkimageview.ImageCache imageLoader) {
        this.imageLoader = imageLoader;
    }
	
	/**
	 * Forces every track to the group's new state and resets the counters to match. With no stored
	 * list, nothing changes and the listener is not called.
	 */
	private void updateGroupSelection(MusicGroup g, int groupPosition) {
		List<MusicItem> list = children.get(groupPosition);
		
		if (list != null) {
			long selectedSize = 0;
			for (int i = 0; i < list.size(); i++) {
				MusicItem item = list.get(i);
				item.checked = g.checked;
				if (item.checked) {
					selectedSize += item.size;
				}
			}
			g.checkedSize = selectedSize;
			
			if (g.checked) {
				g.checkedCount = g.totalCount;
			} else {
				g.checkedCount = 0;
			}
			
			if (listener != null) {
				listener.onSelectionChanged(getCheckedCount(), getCheckedSize());
			}
		}
	}
	
	/**
	 * The holder is cached in the view tag, so findViewById runs once per inflated view and later
	 * binds reuse it.
	 */
	private GroupViewHolder bindGroupView(View child, MusicGroup g, int groupPosition) {
		GroupViewHolder holder = (GroupViewHolder) child.getTag();
		
		if (holder == null) {
			holder = createGroupHolder(child);
			holder.upline = child.findViewById(R.id.upline);
			holder.checkBox = (CheckBox) child.findViewById(R.id.check_box);
			holder.nameText = (TextView) child.findViewById(R.id.text_name);
			holder.iconView = (ImageView) child.findViewById(R.id.iv_app_icon);
			holder.totalCountText = (TextView) child.findViewById(R.id.text_total_count);
			holder.checkInfoText = (TextView) child.findViewById(R.id.text_check_info);
			holder.underline = child.findViewById(R.id.underline);
			child.setTag(holder);
		}
		
		holder.nameText.setText(g.name);
		holder.nameText.setVisibility(View.VISIBLE);
		holder.iconView.setImageDrawable((g.icon));
		// Groups that are unselectable or have no tracks counted show no check box or counters.
		if (!g.selectable || g.totalCount <= 0) {
			holder.checkBox.setVisibility(View.GONE);
			holder.totalCountText.setVisibility(View.GONE);
			holder.checkInfoText.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.totalCountText.setVisibility(View.VISIBLE);
			holder.checkInfoText.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(g.checked);
			// The box image reflects partial selection, e.g. 3 of 5 checked gives the
			// part-selected drawable, 0 gives unselected and 5 gives selected. A checkedCount
			// outside 0..totalCount leaves the previous drawable in place.
			if(g.checkedCount == 0){
				holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.checkbox_item_unselected),null,null,null);
			}else if((g.checkedCount >  0) && (g.checkedCount < g.totalCount)){
				holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.checkbox_item_part_selected),null,null,null);
			}else if(g.checkedCount == g.totalCount){
				holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(
						context.getResources().getDrawable(R.drawable.checkbox_item_selected),null,null,null);
			}
			
			holder.totalCountText.setText("" + g.totalCount);
			
			String checkInfo = formatGroupInfo(g);
			holder.checkInfoText.setText(checkInfo);
		}
		List<MusicItem> list = children.get(groupPosition);
		// An empty or missing child list disables the box even when it is visible.
		if (list == null || list.size() == 0) {
			holder.checkBox.setEnabled(false);
		} else {
			holder.checkBox.setEnabled(true);
		}
		
		// The top divider is hidden only for the first group so adjacent rows do not draw a double
		// line.
		if (groupPosition == 0) {
			holder.upline.setVisibility(View.GONE);
		} else {
			holder.upline.setVisibility(View.VISIBLE);
		}
		holder.underline.setVisibility(View.VISIBLE);
		
		if (checkable && !editing) {
			holder.checkBox.setVisibility(View.GONE);
			holder.totalCountText.setVisibility(View.GONE);
			holder.checkInfoText.setVisibility(View.GONE);
		}
		
		onBindGroupHolder(holder, g, groupPosition);
		return holder;
	}
	
	/**
	 * Produces the formatted checked size, a separator, then checked/total, e.g. "<size> | 3/5".
	 */
	private String formatGroupInfo(MusicGroup g) {
		StringBuilder builder = new StringBuilder();
		builder.append(FileSizeFormatter.formatSize(g.checkedSize)).append(" | ");
		builder.append(g.checkedCount).append("/").append(g.totalCount);
		return builder.toString();
	}
	
	/**
	 * Subclass hook for a holder subtype; the base fields are filled in by bindGroupView
	 * afterwards.
	 */
	protected GroupViewHolder createGroupHolder(View child) {
		GroupViewHolder holder = new GroupViewHolder();
		return holder;
	}
	
	/**
	 * Called last in bindGroupView, after all default visibility is set, so a subclass override
	 * has the final say.
	 */
	protected void onBindGroupHolder(GroupViewHolder holder, MusicGroup group, 
			int position) {
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View child, ViewGroup group) {
		final MusicItem item = (MusicItem) getChild(groupPosition, childPosition);
		
		final int position = groupPosition;
		if (child == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			child = inflater.inflate(R.layout.music_detail_list_item, null);
		}
		
		// If the group is missing, the recycled view is returned without any rebinding.
		MusicGroup g = (MusicGroup) getGroup(position);
		if (g != null) {
			ChildViewHolder2 holder = bindChildView(child, item, g.selectable);
			if (checkable) {
				if (editing) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.sizeText.setVisibility(View.VISIBLE);
					bindChildListeners(holder, item, position);
				} else {
					holder.sizeText.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.GONE);
					clearChildListeners(holder);
				}
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				if (g.selectable) {
					bindChildListeners(holder, item, position);
				} else {
					clearChildListeners(holder);
				}
			}
		}
		
		return child;
	}
	
	/**
	 * The box listener reads the state the box has just toggled to. The row listener inverts the
	 * shown state itself, since a row tap does not toggle the box. Either way the rebinding that
	 * follows redraws the box from item.checked.
	 */
	private void bindChildListeners(final ChildViewHolder2 holder, 
			final MusicItem item, final int position) {
		holder.checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				item.checked = holder.checkBox.isChecked();
				onChildCheckChanged(item, position);
			}
		});
		if (holder.linearLayout != null) {
			OnClickListener listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item.checked = !holder.checkBox.isChecked();
					onChildCheckChanged(item, position);
				}
			};
			holder.linearLayout.setOnClickListener(listener);
		}
	}
	
	private void clearChildListeners(ChildViewHolder2 holder) {
		if (holder != null) {
			holder.checkBox.setOnClickListener(null);
			if (holder.linearLayout != null) {
				holder.linearLayout.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Recounts the whole list rather than adjusting by one, so the counters stay correct whichever
	 * path changed the item. The group counts as checked only when no track is unchecked, e.g. 3
	 * of 4 checked leaves it false, and an empty list makes it true.
	 */
	private void onChildCheckChanged(MusicItem item, int position) {
		List<MusicItem> list = children.get(position);
		MusicGroup g = groups.get(position);
		if (list != null && g != null) {
			int checkedCount = 0;
			int uncheckedCount = 0;
			long checkedSize = 0L;
			for (int i = 0; i < list.size(); i++) {
				MusicItem entry = list.get(i);
				if (entry.checked) {
					checkedCount++;
					checkedSize += entry.size;
				} else {
					uncheckedCount++;
				}
			}
			g.checkedCount = checkedCount;
			g.checkedSize = checkedSize;
			if (uncheckedCount == 0) {
				g.checked = true;
			} else {
				g.checked = false;
			}
			
			notifyDataSetChanged();
			
			if (listener != null) {
				listener.onSelectionChanged(getCheckedCount(), getCheckedSize());
			}
		}
	}
	
	private ChildViewHolder2 bindChildView(View child, MusicItem item, boolean selectable) {
		ChildViewHolder2 holder = (ChildViewHolder2) child.getTag();
		
		if (holder == null) {
			holder = createChildHolder(child);
			holder.checkBox = (CheckBox) child.findViewById(R.id.check_box);
			holder.nameText = (TextView) child.findViewById(R.id.text_music_name);
			holder.artistText = (TextView) child.findViewById(R.id.text_music_artist);
			holder.sizeText = (TextView) child.findViewById(R.id.text_music_size);
			holder.linearLayout = (LinearLayout) child.findViewById(R.id.detail_linear_layout);
			holder.underline = child.findViewById(R.id.underline);
			child.setTag(holder);
		}
		
		// Unselectable groups show no box on their tracks; the checked state is still kept on the
		// item.
		if (selectable) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(item.checked);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		onBindChildHolder(holder, item, selectable);
		
		return holder;
	}
	
	/**
	 * Subclass hook, like createGroupHolder; the view lookups in bindChildView fill the returned
	 * holder.
	 */
	protected ChildViewHolder2 createChildHolder(View child) {
		ChildViewHolder2 holder = new ChildViewHolder2();
		return holder;
	}
	
	/**
	 * Fills the text fields on every bind; a subclass that overrides this must set them itself or
	 * recycled rows keep old text.
	 */
	protected void onBindChildHolder(ChildViewHolder2 holder, MusicItem item, boolean selectable) {
		holder.nameText.setText(item.name);
		holder.artistText.setText(item.artist);
		String sizeText = FileSizeFormatter.formatSize(item.size);
		holder.sizeText.setText(sizeText);
	}
	
}
