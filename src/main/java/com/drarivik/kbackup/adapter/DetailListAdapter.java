package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.tasklist.CompletedTaskItem;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailListAdapter extends PinnedHeaderExpandableBaseAdapter {

	/**
	 * 展开一级的分组
	 */
	protected SparseArray<? extends DetailGroup> groups;
	/**
	 * Child lists keyed by group position, using the same keys as groups. A missing key means the
	 * group has no children, so getChildrenCount returns 0 for it.
	 */
	protected SparseArray<? extends List<? extends DetailItem>> children;
	
	/**
	 * Taken from the application object; used for inflating rows and building group views.
	 */
	protected Context context = KBackupApplication.mContext;
	protected boolean hideCheckBoxes = false;
	protected boolean canSelect = false;
	protected int mode;
	
	protected boolean editMode = false; //是否为编辑模式
	/**
	 * getSelectedSize sums sizes only when this is 13. In that case every child is cast to
	 * AppDetailItem.
	 */
	protected int contentType = 0;
	protected SelectionListener2 selectionListener;
	protected ImageCache imageCache;
	
	
	public final void setSelectionListener(SelectionListener2 selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * 创建实例
	 * @param groups 展开一级的列表
	 * @param children 展开二级的列表，key为组序号
	 */
	public DetailListAdapter(SparseArray<? extends DetailGroup> groups, SparseArray<? extends List<? extends DetailItem>> children, boolean hideCheckBoxes, boolean canSelect) {
		this.groups = groups;
		this.children = children;
		this.hideCheckBoxes = hideCheckBoxes;
		this.canSelect = canSelect;
	}

	/**
	 * 获得列表组对象
	 * 
	 * @return 列表对象
	 */
	public final SparseArray<? extends DetailGroup> getGroups() {
		return groups;
	}

	/**
	 * 获得列表子对象
	 * 
	 * @return 列表对象
	 */
	public final SparseArray<? extends List<? extends DetailItem>> getChildren() {
		return children;
	}

	/**
	 * 移除所选项
	 * 
	 * @param items 要移除的项
	 */
	public final void removeItems(ArrayList<CompletedTaskItem> items) {
		if (items == null || items.size() <= 0) {
			return;
		}
		
		if (children == null) {
			return;
		}
		
		int groupCount = getGroupCount();
		for (int i = 0; i < groupCount; ++i) {
			// Keys are taken to be 0 to groupCount-1, and the cast requires each child list to be
			// an ArrayList.
			ArrayList<? extends DetailItem> sublist = (ArrayList<? extends DetailItem>) children.get(i);
			DetailGroup group = groups.get(i);
			for (CompletedTaskItem item : items) {
				if (item == null) {
					continue;
				}
				
				// List.remove matches by equals. Each hit lowers the group's total by one, while
				// selectedCount is left unchanged.
				if (sublist.remove(item)) {
					group.total--;
				}
			}
		}
	}

	/**
	 * 展开所有组
	 * 
	 * @param listView 要展开所有列表
	 */
	public final void expandAllGroups(ExpandableListView listView) {
		if (listView == null) {
			return;
		}
		
		if (groups == null) {
			return;
		}

		for (int i = 0; i < groups.size(); ++i) {
			listView.expandGroup(i);
		}
	}

	/**
	 * 获得所有组中被选中条目的总数
	 * 
	 * @return 被选中条目的总数
	 */
	public final int getSelectedCount() {
		// Sums selectedCount over every stored group by valueAt, whatever its key, and narrows the
		// long total to int at the end. For expandable groups this adds path counts, not item
		// counts.
		long ans = 0;

		if (groups == null) {
			return (int) ans;
		}

		// 计算被选中的组中条目的总数
		for (int i = 0; i < groups.size(); ++i) {
			DetailGroup group = groups.valueAt(i);
			ans += group.selectedCount;
		}

		return (int) ans;
	}

	/**
	 * 获得被选中的应用的总大小
	 * 
	 * @return 总大小
	 */
	public final long getSelectedSize() {
		long ans = 0;

		if (contentType != 13) {
			return ans;
		}

		if (children == null) {
			return ans;
		}

		if (children.size() == 0) {
			return ans;
		}

		for (int i = 0; i < children.size(); ++i) {
			List<? extends DetailItem> items = children.valueAt(i);
			
			for (int j = 0; j < items.size(); ++j) {
				AppDetailItem item = (AppDetailItem) items.get(j);
				if (item.selected) {
					ans += item.size;
				}
			}
		}
		return ans;
	}

	/**
	 * 设置编辑模式
	 * 
	 * @param editMode 是否为编辑模式
	 */
	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getPinnedHeaderState(int groupPosition, int childPosition) {
		// Gives 0 when there are no groups and 2 otherwise, the same for every position.
		return groups.size() == 0 ? 0 : 2;
	}

	@Override
	public void configurePinnedHeader(View header, int groupPosition) {
		
	}
	
	@Override
	public void configureheaderBtn(View header, float x, float y, int groupPosition) {
		if (header != null) {
			CheckBox checkBox = (CheckBox) header.findViewById(R.id.check_box);
			Rect rect = new Rect();
			checkBox.getHitRect(rect);
			// Only a touch inside the checkbox's hit rectangle within the header toggles the
			// group. group.checked must be written before updateChildrenChecked, which reads it.
			// Unlike setGroupChecked, this path does not call notifyDataSetChanged.
			if (rect.contains((int) x, (int) y)) {
				final DetailGroup group = (DetailGroup) getGroup(groupPosition);
				final boolean checked = !checkBox.isChecked();
				group.checked = checked;
				checkBox.setChecked(checked);
				updateChildrenChecked(group, groupPosition);
			}
		}
	}	


	@Override
	public boolean getIsHaveHeader(int groupPosition) {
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
		List<? extends DetailItem> sublist;

		sublist = children.get(groupPosition);

		return sublist != null ? sublist.size() : 0;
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
		List<? extends DetailItem> sublist = children.get(groupPosition);

		if (sublist == null) {
			return null;
		}

		if (childPosition >= sublist.size()) {
			return null;
		}

		return sublist.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		DetailGroup p = groups.get(groupPosition);
		return (p != null) ? p.id : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		List<? extends DetailItem> sublist = children.get(groupPosition);
		if (sublist == null || childPosition >= sublist.size()) {
			return 0;
		}

		DetailItem item = sublist.get(childPosition);

		if (item != null) {
			// A child's id is the first of its ids, or 0 when the list is empty or the position is
			// out of range. Ids can therefore repeat.
			if (!item.ids.isEmpty()) {
				return item.ids.get(0);
			}
		}

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return convertView;
	}

	/**
	 * 填充一个布局文件，不添加到父布局
	 * @param resId 布局文件资源ID
	 * @return 布局对象
	 */
	protected final View inflateLayout(int resId) {
		// 实例化View
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with no parent returns the layout's root view without attaching it to a
		// parent.
		return inflater.inflate(resId, null);
	}

	/**
	 * 清除所有选择
	 */
	public final void clearSelection() {
		// Clears only the checked and selected flags. It neither redraws nor calls the listener,
		// and selectedCount is reset separately by resetSelectedSizes.
		for (int i = 0; i < groups.size(); ++i) {
			groups.get(i).checked = false;
		}

		for (int i = 0; i < children.size(); ++i) {
			List<? extends DetailItem> sublist = children.get(i);
			for (int j = 0; j < sublist.size(); ++j) {
				sublist.get(j).selected = false;
			}
		}
	}

	public final void resetSelectedSizes() {
		for (int i = 0; i < groups.size(); ++i) {
			DetailGroup p = (DetailGroup) getGroup(i);
			p.selectedCount = 0;
		}
	}
	
	/**
	 * 设置图片缓存管理器对象
	 * @param imageCache 图片缓存管理器对象
	 */
	public final void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	/**
	 * 全选或者全不选
	 * @param checked 是否选择
	 */
	public final void selectAll(boolean checked) {
		int groupCount = getGroupCount();
		if (groupCount < 0) {
			groupCount = 0;
		}
		// Each group's update notifies the selection listener separately, and one redraw follows
		// at the end.
		for (int i = 0; i < groupCount; ++i) {
			DetailGroup p = (DetailGroup) getGroup(i);
			p.checked = checked;
			updateChildrenChecked(p, i);
		}
		notifyDataSetChanged();	
	}

	/**
	 * 设置选中和非选中
	 * @param group 组item
	 * @param groupPosition 组序号
	 * @param checked 是否选中
	 */
	protected final void setGroupChecked(DetailGroup group, int groupPosition, boolean checked) {
		// Acts under the same condition that makes group checkboxes visible, so taps on hidden
		// boxes change nothing.
		if (!hideCheckBoxes || editMode) {
			group.checked = checked;
			updateChildrenChecked(group, groupPosition);	
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 按组的选中状态更新子item的选中状态
	 * @param group 组item
	 * @param groupPosition 组序号
	 */
	private void updateChildrenChecked(DetailGroup group, int groupPosition) {
		// Only children whose state differs from the group have their paths collected, so the
		// listener receives just the change. For example, with 2 of 5 already selected, checking
		// the group reports the paths of the other 3. selectedCount is then set straight to total
		// or to 0.
		List<? extends DetailItem> sublist = children.get(groupPosition);
		if (sublist != null) {
			List<String> paths = new ArrayList<String>();
			
			DetailItem child;
			for (int j = 0; j < sublist.size(); ++j) {
				child = sublist.get(j);
				
				// 若和组的状态相同，则不需要重新选择
				if (child.selected == group.checked) {
					continue;
				}
				
				// 状态不同，进行更新					
				paths.addAll(child.paths);
				child.selected = group.checked;
			}
			
			if (group.checked) {
				group.selectedCount = group.total;
			} else {
				group.selectedCount = 0;
			}
			
			if (selectionListener != null) {
				selectionListener.refresh();
				selectionListener.onSelectionChanged(paths, group.checked);
			}	
		}
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final DetailItem child = (DetailItem) getChild(groupPosition, childPosition);
		
		if (convertView == null) {
			convertView = inflateLayout(R.layout.detail_list_item);
		}
		
		final DetailGroup parentItem = (DetailGroup) getGroup(groupPosition);
		if(parentItem != null) {
			// The holder is built once per row view by the subclass and cached in the view's tag.
			// The shared checkbox and underline are looked up here before caching.
			DetailViewHolder holder = (DetailViewHolder) convertView.getTag();
			if (holder == null) {
				holder = createChildHolder(convertView);
				
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
				holder.underline = convertView.findViewById(R.id.underline);
				convertView.setTag(holder);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// Recycled rows may show another child, so the box is reset from the model on every
			// bind.
			holder.checkBox.setChecked(child.selected);
			
			bindChildHolder(holder, child);

			if (!hideCheckBoxes || editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// New listeners capture this child and its group position for the current bind.
				holder.checkBox.setOnClickListener(new ChildCheckListener(this, child, holder, groupPosition));
				
				if (holder.clickArea != null) {
					ChildRowClickListener childRowClickListener = new ChildRowClickListener(this, child, holder, groupPosition);
					holder.clickArea.setOnClickListener(childRowClickListener);
				}
			} else {
				// In hidden mode the row click is also cleared, so taps cannot change the
				// selection.
				holder.checkBox.setVisibility(View.GONE);
				if (holder != null && holder.clickArea != null) {
					holder.clickArea.setOnClickListener(null);
				}
				
			}
		}
		return convertView;
	}

	/**
	 * 创建子Item对应的ViewHolder对象
	 * @param convertView 子Item视图
	 * @return ViewHolder对象
	 */
	protected abstract DetailViewHolder createChildHolder(View convertView);
	
	/**
	 * 绑定子Item View到ViewHolder
	 * @param holder ViewHolder对象
	 * @param child 绑定数据
	 */
	protected abstract void bindChildHolder(DetailViewHolder holder, DetailItem child);

}
