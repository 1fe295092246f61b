/*
 * Drives a pinned-header expandable list of groups and their music rows, each with a check box.
 * Groups and rows live in two SparseArrays looked up by group position, so each key is expected to
 * equal its position and both arrays to hold the same number of entries. A click on a group box,
 * the pinned header box, a row box or a row body rewrites the ChildItem and GroupItem check state
 * in place. It then refreshes the group's cached selectedCount and selectedSize, calls
 * notifyDataSetChanged and reports the new totals to the OnSelectionChangedListener. multiSelect,
 * fixed at construction, and editMode, set by setEditMode, decide which boxes show and which
 * listeners get bound.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

public final class MusicDetailAdapter extends PinnedHeaderExpandableBaseAdapter {
    protected ImageCache imageCache = null;
    protected Context context = null;
    /**
     * Keyed by group position. getGroup, getChildrenCount and the selection loops call get(i) with
     * positions, while getSelectedCount and getTotalCount walk entries with valueAt(i).
     */
    protected SparseArray<GroupItem> groups = null;
    protected SparseArray<List<ChildItem>> children = null;
    protected OnSelectionChangedListener listener = null;
    protected boolean multiSelect = false;
    /**
     * Only consulted together with multiSelect: when both are true, group and row boxes show and
     * their listeners are bound.
     */
    boolean editMode = false; // 编辑模式

    /**
     * Keeps the caller's arrays rather than copies, so check state changed here is visible to the
     * caller. The inflating context comes from the application, not from the caller.
     */
    public MusicDetailAdapter(SparseArray<GroupItem> g, SparseArray<List<ChildItem>> c, boolean isMultiSelect) {
        this.context = KBackupApplication.mContext;
        this.groups = g;
        this.children = c;
        this.multiSelect = isMultiSelect;
    }

    public final void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Expands positions 0 through size-1, which relies on group keys matching list positions. Does
     * nothing when either the list view or groups is null.
     */
    public final void expandAllGroups(ExpandableListView exListView) {
        if (exListView == null || this.groups == null) {
            return;
        }

        int count = this.groups.size();
        for (int i = 0; i < count; ++i) {
            exListView.expandGroup(i);
        }
    }

    /**
     * 全选 or 取消全选
     * 
     */
    public final void selectAll(boolean check) {
        // Returns without redrawing or notifying when the arrays are null or differ in size.
        if ( ! this.isDataConsistent()) {
            return;
        }

        for (int i = 0; i < this.groups.size(); ++i) {
            GroupItem group = this.groups.get(i);
            // Groups that are not selectable keep their current state and are skipped by
            // getSelectedCount.
            if ( ! group.selectable) {
                continue;
            }

            group.checked  = check;
            if (check) {
                // The count comes from the childCount field, while the size below is summed from
                // the real list. The two agree only when childCount equals the list length.
                group.selectedCount = group.childCount;
            } else {
                group.selectedCount = 0;
            }

            List<ChildItem> childList = this.children.get(i);
            // Recomputed per group. With check false every row is unchecked and size stays 0; with
            // check true, rows of 10 and 30 give selectedSize 40.
            long size = 0;
            if (childList != null) {
                for (int j = 0; j < childList.size(); ++j) {
                    ChildItem item = childList.get(j);
                    item.checked = check;
                    if (item.checked) {
                        size += item.size;
                    }
                }
            }
            group.selectedSize = size;
        }

        // Redraws first, then reports totals that getSelectedCount and getSelectedSize recompute
        // from the fields just written.
        this.notifyDataSetChanged();

        // 全选后更新面板上选中个数和大小的显示
        if (listener != null) {
            listener.onSelectionChanged(this.getSelectedCount(), this.getSelectedSize());
        }

    }

    /**
     * True when either array is null or empty. Unlike isDataConsistent, it does not compare the
     * two sizes.
     */
    public final boolean isDataEmpty() {
        return this.groups == null
                || this.children == null
                || this.groups.size() == 0
                || this.children.size() == 0;
    }

    /**
     * 获取勾选的item个数
     * 
     */
    public final int getSelectedCount() {
        // Sums the cached selectedCount of selectable groups instead of walking the rows, so it is
        // only as current as those counters. Returns 0 when groups is null.
        int count = 0;
        if (this.groups != null) {
            for (int i = 0; i < this.groups.size(); ++i) {
                GroupItem group = this.groups.valueAt(i);
                if (group.selectable) {
                    count += group.selectedCount;
                }
            }
        }
        return count;
    }

    public final int getTotalCount() {
        // Adds childCount for every group, selectable or not, so the result can exceed the number
        // of rows that selection can reach.
        int count = 0;
        if (this.groups != null) {
            for (int i = 0; i < this.groups.size(); ++i) {
                count += this.groups.valueAt(i).childCount;
            }
        }
        return count;
    }

    /**
     * 获取已勾选资源的ID列表
     * 
     */
    public final List<Long> getSelectedIds() {
        // Always returns a new list, empty when the arrays are inconsistent. It holds only the
        // checked rows of selectable groups, in group order and then row order.
        List<Long> ids = new ArrayList<Long>();
        if ( ! isDataConsistent()) {
            return ids;
        }

        for (int i = 0; i < this.groups.size(); ++i) {
            if (this.groups.get(i).selectable) {
                List<ChildItem> childList = this.children.get(i);
                if (childList != null) {
                    for (int j = 0; j < childList.size(); ++j) {
                        ChildItem item = childList.get(j);
                        if (item.checked) {
                            ids.add(Long.valueOf(item.itemId));
                        }
                    }
                }
            }
        }
        return ids;
    }

    public final List<Long> getUnselectedIds() {
        // Counterpart of getSelectedIds that collects unchecked rows of selectable groups. Rows of
        // non-selectable groups appear in neither list.
        List<Long> ids = new ArrayList<Long>();
        if ( ! isDataConsistent()) {
            return ids;
        }

        for (int i = 0; i < this.groups.size(); ++i) {
            if (this.groups.get(i).selectable) {
                List<ChildItem> childList = this.children.get(i);
                if (childList != null) {
                    for (int j = 0; j < childList.size(); ++j) {
                        ChildItem item = childList.get(j);
                        if ( ! item.checked) {
                            ids.add(Long.valueOf(item.itemId));
                        }
                    }
                }
            }
        }
        return ids;
    }

    /**
     * 获取已勾选资源的大小
     * 
     */
    public final long getSelectedSize() {
        // Walks the rows themselves rather than the cached selectedSize, summing the sizes of
        // checked rows in selectable groups. Returns 0 when the arrays are inconsistent.
        long size = 0;

        if ( ! isDataConsistent()) {
            return size;
        }

        for (int i = 0; i < this.groups.size(); ++i) {
            if (this.groups.get(i).selectable) {
                List<ChildItem> childList = this.children.get(i);
                if (childList != null) {
                    for (int j = 0; j < childList.size(); ++j) {
                        ChildItem item = childList.get(j);
                        if (item.checked) {
                            size += item.size;
                        }
                    }
                }
            }
        }

        return size;
    }

    /**
     * Requires both arrays to be non-null and equal in size. It does not check that the keys run 0
     * to n-1.
     */
    private boolean isDataConsistent() {
        return !(this.groups == null ||
                 this.children == null ||
                 this.groups.size() != this.children.size());
    }

    @Override
            public final int getPinnedHeaderState(int groupPosition, int childPosition) {
        // Depends only on whether any group exists, not on the positions passed in.
        return this.groups.size() == 0 ? 0 : 2;
    }

    @Override
    public final void configurePinnedHeader(View headerView, int groupPosition) {
        if (headerView == null) {
            return;
        }

        getGroup(groupPosition);
    }

    @Override
    public final void configureheaderBtn(View headerView, float xPos, float yPos, int groupPos) {
        if (headerView == null) {
            return ;
        }

        // Hit-tests the touch point against the box's bounds inside the header view. The float
        // coordinates are truncated, so x 12.9 is tested as 12.
        CheckBox checkBox = (CheckBox)headerView.findViewById(R.id.check_box);
        Rect rect = new Rect();
        checkBox.getHitRect(rect);
        if (rect.contains((int)xPos, (int)yPos)) {
            // 点击了checkbox
            GroupItem group = (GroupItem)getGroup(groupPos);

            // The touch reaches this method instead of the box, so the box is toggled by hand from
            // its shown state. setGroupChecked then pushes that state to every row and notifies
            // the listener.
            group.checked = !(checkBox.isChecked());
            checkBox.setChecked(group.checked);
            this.setGroupChecked(group, groupPos);
            this.notifyDataSetChanged();
        }
    }

    @Override
            public final boolean getIsHaveHeader(int groupPosition) {
        return true;
    }

    @Override
    public final boolean hasStableIds() {
        // The list view is told that ids from getGroupId and getChildId need not stay with the
        // same item across data changes.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        int count = 0;

        // A position with no list reports zero rows instead of failing.
        List<ChildItem> childList = this.children.get(groupPosition);

        if( childList != null){
            count = childList.size();
        }

        return count;
    }

    @Override
    public final int getChildTypeCount() {
        return 2;
    }

    @Override
    public final int getGroupTypeCount() {
        return 2;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        List<ChildItem> childList = this.children.get(groupPosition);
        // A missing list or out-of-range row gives null instead of throwing.
        if (childList != null && childPosition < childList.size()) {
            child = childList.get(childPosition);
        }

        return child;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        GroupItem group = this.groups.get(groupPosition);
        // Returns 0 when no group is stored under that position.
        return group != null ? group.groupId : 0;
    }

    @Override
            public final long getChildId(int groupPosition, int childPosition) {
        // Returns 0 when the list, the row or the stored item is missing.
        long id = 0;
        List<ChildItem> childList = this.children.get(groupPosition);
        if (childList != null && childPosition < childList.size()) {
            ChildItem child = childList.get(childPosition);
            if (child != null) {
                id = child.itemId;
            }
        }

        return id;
    }

    @Override
            public final View getGroupView(final int groupPosition, boolean isExpanded,
                                           View convertView,
                                           ViewGroup parent) {

        GroupItem group = (GroupItem)this.getGroup(groupPosition);

        if (convertView == null) {
            convertView =
                    ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                 .inflate(R.layout.music_detail_list_group,
                                                          null);
        }

        // A reused view already carries its holder in the tag, so the findViewById lookups run
        // once per inflated view.
        GroupViewHolder holder = (GroupViewHolder)convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder();
            holder.upline = convertView.findViewById(R.id.upline);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
            holder.nameView = (TextView)convertView.findViewById(R.id.text_name);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_app_icon);
            holder.countView = (TextView)convertView.findViewById(R.id.text_total_count);
            holder.infoView = (TextView)convertView.findViewById(R.id.text_check_info);
            holder.underline = convertView.findViewById(R.id.underline);

            convertView.setTag(holder);
        }

        holder.nameView.setText(group.name);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.iconView.setImageDrawable(group.icon);

        // 可选择且不为空的组，显示选择框和选中大小和计数
        if (group.selectable && group.childCount > 0) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.infoView.setVisibility(View.VISIBLE);

            holder.checkBox.setChecked(group.checked);

            // Icon follows the fraction checked. With childCount 5, a selectedCount of 0 shows
            // unselected, 2 shows part-selected and 5 shows selected.
            if (0 == group.selectedCount){
                holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_item_unselected), null, null, null);
            } else if (group.selectedCount > 0 && group.selectedCount < group.childCount){
                holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_item_part_selected), null, null, null);
            } else if (group.selectedCount == group.childCount){
                holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.checkbox_item_selected), null, null, null);
            }

            holder.countView.setText("" + group.childCount);

            // Size formatted with one decimal, then count over total. For 2 of 5 rows the text
            // ends in " | 2/5".
            String szCheckInfo = SizeFormatter.formatSizeWithPattern(group.selectedSize, "#0.0");
            szCheckInfo += " | " + group.selectedCount + "/" + group.childCount;
            holder.infoView.setText(szCheckInfo);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
        }

        // sub item为0时禁用checkbox
        List<ChildItem> childList = this.children.get(groupPosition);
        if (childList == null || childList.size() == 0) {
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }

        // Only the first group hides its top divider; every group shows its bottom divider.
        if (groupPosition == 0) {
            holder.upline.setVisibility(View.GONE);
        } else {
            holder.upline.setVisibility(View.VISIBLE);
        }
        
        holder.underline.setVisibility(View.VISIBLE);

        if (this.multiSelect && !editMode) { // 批量模式且非编辑状态
            holder.checkBox.setVisibility(View.GONE);
            holder.countView.setVisibility(View.GONE);
            holder.infoView.setVisibility(View.GONE);
        }
        
        // In single-select mode, only selectable groups that have rows get a box listener. Every
        // other path falls through to the listener clearing at the end.
        if (!multiSelect) {
            if (group.selectable) {
                // 区分是否是有效的组，无效的，不需要增加勾选监听
                List<ChildItem> childList2 = this.children.get(groupPosition);
                if (childList2 == null || childList2.size() == 0) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.countView.setVisibility(View.GONE);
                    holder.infoView.setVisibility(View.GONE);
                    // The recycled view may still hold a listener bound to another group position,
                    // so it is removed before returning.
                    this.clearClickListeners(holder);
                    return convertView;
                }

                // Final copy so the anonymous listener can read the box's state when it is
                // clicked.
                final GroupViewHolder holder2 = holder;
                // 勾选监听
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Reads both flags at click time. In this branch multiSelect is false and
                        // only the constructor assigns it, so the test always passes.
                        if ( ! multiSelect || editMode) {
                            // The box has already toggled itself when onClick runs, so its new
                            // state becomes the group's state.
                            group.checked = holder2.checkBox.isChecked();
                            MusicDetailAdapter.this.setGroupChecked(group, groupPosition);
                            notifyDataSetChanged();
                        }
                    }
                });
                
                // Returns early so the clearClickListeners call at the end does not remove the
                // listener just set.
                return convertView;
            }
        }
        else {
            // Edit mode in multi-select shows the box and selection info but hides the total
            // count.
            if (editMode) {
                holder.countView.setVisibility(View.GONE);
                holder.infoView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                
               final GroupViewHolder holder2 = holder;
               
               holder.checkBox.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public final void onClick(View v) {
                      if ( ! multiSelect || editMode) {
                          group.checked = holder2.checkBox.isChecked();
                          MusicDetailAdapter.this.setGroupChecked(group, groupPosition);
                          notifyDataSetChanged();
                      }
                  }
              });             
               
               // Early return keeps the listener just bound.
               return convertView;
            }
            else {
                // Outside edit mode only the total count shows. The listeners are cleared after
                // this branch.
                holder.countView.setVisibility(View.VISIBLE);
                holder.infoView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);

            }
        }

        // GONE不需要增加监听器
        this.clearClickListeners(holder);
        return convertView;
    }  
    
    /**
     * Touches only the three views that may carry listeners; the dividers, count and icon never
     * get one here.
     */
    private static void clearClickListeners(GroupViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.checkBox.setOnClickListener(null);
        holder.nameView.setOnClickListener(null);
        holder.infoView.setOnClickListener(null);
    }
    
    /**
     * Redraws at once so every visible group and row rebinds its boxes and listeners for the new
     * mode. Check state is left unchanged.
     */
    public final void setEditMode(boolean editMode){
            this.editMode = editMode;
            this.notifyDataSetChanged();
    }

    public final void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * 子列表项勾选
     * 
     */
    final void setGroupChecked(GroupItem group, int groupPosition) {
        // Does nothing, and skips the listener, when the group has no list.
        List<ChildItem> childList = this.children.get(groupPosition);
        if (childList != null) {
            long size = 0;
            
            // Every row copies the group's state, and size grows only for checked rows, so
            // unchecking gives 0. Checking rows of 10, 20 and 30 gives 60.
            for (int i = 0; i < childList.size(); i++) {
                ChildItem item = childList.get(i);
                
                item.checked = group.checked;
                if (item.checked) {
                    size += item.size;
                }
            }
            group.selectedSize = size;
            
            if (group.checked) {
                group.selectedCount = group.childCount;
            } else {
                group.selectedCount = 0;
            }

            // 组名勾选状态改变后更新面板上选中个数和大小的显示
            if (listener != null) {
                listener.onSelectionChanged(getSelectedCount(), getSelectedSize());
            }
        }
    }

    @Override
    public final View getChildView(final int groupPosition, final int childPosition,
                                   boolean isLastChild,
                                   View convertView, 
                                   ViewGroup parent) {
        ChildItem child = (ChildItem)getChild(groupPosition, childPosition);

        // create a new view
        if (convertView == null) {
            convertView =
                    ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                                 .inflate(R.layout.music_detail_list_item, null);
        }

        GroupItem group = (GroupItem)getGroup(groupPosition);
        // Without a group the view is returned without binding any of this row's data.
        if (group == null) {
            return convertView;
        }
        
        // Decides box visibility first; the mode branches below may override it.
        boolean canSelect = group.selectable;

        ChildViewHolder holder = null;
        Object obj = convertView.getTag();
        // The holder is created once per inflated view and stored in its tag for reuse.
        if (obj == null) {
            holder = new ChildViewHolder();
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
            holder.nameView = (TextView)convertView.findViewById(R.id.text_music_name);
            holder.artistView = (TextView)convertView.findViewById(R.id.text_music_artist);
            holder.sizeView = (TextView)convertView.findViewById(R.id.text_music_size);
            holder.detailLayout = (LinearLayout)convertView.findViewById(R.id.detail_linear_layout);
            holder.underline = convertView.findViewById(R.id.underline);
            convertView.setTag(holder);

        } else {
            holder = (ChildViewHolder)obj;
        }

        // 可以多选时,显示选择框
        if (canSelect) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(child.checked);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.nameView.setText(child.title);
        holder.artistView.setText(child.artist);
        String szSize = SizeFormatter.formatSizeWithPattern(child.size, "#0.0");
        holder.sizeView.setText(szSize);

        // In multi-select, edit mode shows the box and size and binds listeners. Otherwise both
        // are hidden and the listeners are cleared below.
        if (multiSelect) {
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.sizeView.setVisibility(View.VISIBLE);
                bindChildClick(holder, child, groupPosition);
                return convertView;
            }
            else {
                holder.sizeView.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        else {
            // In single-select mode the box shows even for non-selectable groups, but only
            // selectable groups get listeners.
            holder.checkBox.setVisibility(View.VISIBLE);
            if (group.selectable) {
                // 可勾选的组，item绑定点击事件
                bindChildClick(holder, child, groupPosition);

                return convertView;
            }
        }

        // 不需要勾选时，不增加监听器
        if (holder != null) {
            // Removes listeners a recycled row may still carry from another position, so taps on
            // rows that take no selection change nothing.
            holder.checkBox.setOnClickListener(null);
            if ( holder.detailLayout != null) {
                holder.detailLayout.setOnClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * Binds two listeners that each set the row's check state and then recount every row in the
     * group. The recount refreshes the group's count, size and check, redraws the list and
     * notifies the listener.
     */
    private void bindChildClick(final ChildViewHolder holder,
                                  final ChildItem child,
                                  final int groupPosition) {
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The box has already toggled, so its state is the row's new state.
                child.checked = holder.checkBox.isChecked();

                List<ChildItem> list = children.get(groupPosition);
                GroupItem group = groups.get(groupPosition);
                // Returning here leaves child.checked already changed, but the group totals and
                // the display are not refreshed.
                if (list == null || group == null) {
                    return;
                }

                // count tallies unchecked rows, and zero means the group is fully checked. Sizes
                // 10, 20 and 30 with the first and last checked give selectCount 2, size 40 and
                // count 1, so the group stays unchecked.
                int count = 0;
                int selectCount = 0;
                long size = 0;
                for (int i = 0; i < list.size(); ++i) {
                    ChildItem item = list.get(i);
                    if (item.checked) {
                        ++selectCount;
                        size += item.size;
                    } else {
                        ++count;
                    }
                }

                // 更新勾选数量
                group.selectedCount = selectCount;
                group.selectedSize = size;

                if (count == 0) {
                    // 子类项勾选全勾选后组名勾选也勾选上
                    group.checked = true;
                } else {
                    // 改变状态
                    group.checked = false;
                }
 
                // The redraw rebuilds the group's icon and info text from the new counters.
                notifyDataSetChanged();

                // 更新面板上选中个数和大小的显示
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedCount(), getSelectedSize());
                }
            }
        });

        if (holder.detailLayout != null) {
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // A tap on the row body flips the state relative to the box as shown. The box
                    // is not touched here; the redraw below sets it from child.checked.
                    child.checked = ! (holder.checkBox.isChecked());

                    List<ChildItem> list = children.get(groupPosition);
                    GroupItem group = groups.get(groupPosition);
                    if (list == null || group == null) {
                        return;
                    }

                    // Same recount as the box listener, so both paths leave the group's counters
                    // identical.
                    int count = 0;
                    int selectCount = 0;
                    long size = 0;
                    for (int i = 0; i < list.size(); ++i) {
                        ChildItem item = list.get(i);
                        if (item.checked) {
                            ++selectCount;
                            size += item.size;
                        } else {
                            ++count;
                        }
                    }

                    // 更新勾选数量
                    group.selectedCount = selectCount;
                    group.selectedSize = size;

                    if (count == 0) {
                        // 子类项勾选全勾选后组名勾选也勾选上
                        group.checked = true;
                    } else {
                        // 改变状态
                        group.checked = false;
                    }
     
                    notifyDataSetChanged();

                    // 更新面板上选中个数和大小的显示
                    if (listener != null) {
                        listener.onSelectionChanged(getSelectedCount(), getSelectedSize());
                    }
                }
            });
        }
    }

}
