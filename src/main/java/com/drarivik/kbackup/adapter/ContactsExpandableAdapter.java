/*
 * Supplies the contacts cleanup detail list as expandable groups, loading its data from
 * BackupEngineClient in the constructor according to category. Categories 1 to 3 fill a primary
 * and a secondary list, shown as group 0 and group 1; category 4 fills one combined list. Group
 * rows get a title and colour chosen by category, state and position. Child rows are drawn through
 * ContactsChildHolder: group 0 of categories 1 to 3 shows a clickable preview layout, and other
 * rows show the clean layout.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.engine.BackupEngineClient;

import java.util.List;

/**
 * 联系人详情页adapter。
 */
public final class ContactsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * 优化组中的联系人
	 */
	List<ContactsItem> primaryItems = null;

	/**
	 * 未优化组的联系人
	 */
	List<ContactsItem> secondaryItems = null;

	/**
	 * 合并联系人类别（4）下的联系人
	 */
	List<ContactsItem> items = null;
	
	/**
	 * 执行该view的上下文
	 */
	Context context;

	/**
	 * category：类别，区分由什么分类后的联系人数据填充列表。<br>
	 * 				合并后的联系人详情传4。<br>
	 * state：状态，区分是优化预览模式还是已优化已清理状态（1）
	 */
	byte category;
	/**
	 * Only the value 1 is tested: it reduces categories 1 to 3 to one group and switches group
	 * titles to their cleaned or merged wording.
	 */
	byte state;

	/**
	 * 按类别从引擎获取联系人列表。
	 * @param context
	 * @param category
	 * @param state
	 */
	public ContactsExpandableAdapter(final Context context, final byte category, final byte state)
	{
		this.context = context;
		this.category = category;
		this.state = state;

		// Lists are fetched once here; a category outside 1 to 4 leaves all three lists null,
		// which the count methods treat as zero children.
		BackupEngineClient engine = BackupEngineClient.getInstance();
		switch (category) {
		case 1:
			primaryItems = engine.getNameOptimizedContacts();
			secondaryItems = engine.getNameDuplicateContacts();
			break;
		case 2:
			primaryItems = engine.getPhoneOptimizedContacts();
			secondaryItems = engine.getPhoneDuplicateContacts();
			break;
		case 3:
			primaryItems = engine.getEmailOptimizedContacts();
			secondaryItems = engine.getEmailDuplicateContacts();
			break;
		case 4:
			items = engine.getCombinedContacts();
			break;
		default:
			break;
		}
	}

	@Override
	public Object getChild(final int groupPosition, final int childPosition)
	{		
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition)
	{
		// Child and group ids are plain positions and hasStableIds is false, so the list does not
		// track rows across data changes.
		return childPosition;
	}

	@Override
	public int getChildrenCount(final int groupPosition)
	{
		int count = 0;
		
		// Group position is ignored for category 4; for the others, group 0 reads primaryItems and
		// any other group reads secondaryItems, and a null list counts as empty.
		if(category == 4)
		{
			// 合并联系人
			count  = (items == null) ? 0 : items.size();
		}
		else
		{
			if(groupPosition == 0)
			{
				// 优化预览
				count = (primaryItems == null) ? 0 : primaryItems.size();
			}
			else
			{
				//已优化已清理
				count  = (secondaryItems == null) ? 0 : secondaryItems.size();
			}
		}
		
		return count;
	}

	/**
	 * Routes group positions to lists the same way getChildrenCount does; it returns null when the
	 * list is null, while an index past the list's end throws from List.get.
	 */
	private ContactsItem getChildItem(final int groupPosition, final int childPosition)
	{
		ContactsItem item = null;
		
		if(category == 4)
		{
			// 合并联系人
			item  = (items == null) ? null : items.get(childPosition);
		}
		else
		{
			if(groupPosition == 0)
			{
				// 优化预览
				item = (primaryItems == null) ? null : primaryItems.get(childPosition);
			}
			else
			{
				//已优化已清理
				item  = (secondaryItems == null) ? null : secondaryItems.get(childPosition);
			}
		}
		
		return item;
	}

	@Override
	public Object getGroup(final int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public int getGroupCount()
	{
		// With state 1 only group 0, the primary list, is shown; for example category 2 in state 0
		// shows two groups and in state 1 one.
		if(category == 4 || state == 1)
		{
			return 1;
		}
		else
		{
			return 2;
		}
	}

	@Override
	public long getGroupId(final int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		ContactsGroupHolder holder;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.clean_contacts_detail_list_group_item, null);
			holder = new ContactsGroupHolder(this, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ContactsGroupHolder) convertView.getTag();
		}

		// Category 4 always uses the not-optimized colour; otherwise group 0 uses the optimized
		// colour and group 1 the not-optimized one, with state 1 choosing the wording.
		if(category == 4)
		{
			// 合并联系人
			if(state == 1)
			{
				holder.titleView.setText(R.string.clean_contacts_cleaned);
			}
			else
			{
				holder.titleView.setText(R.string.clean_contacts_will_be_clean);
			}
			holder.titleView.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_not_optimized));
		}
		else
		{
			if(groupPosition == 0)
			{
				// 优化预览
				if(state == 1)
				{
					holder.titleView.setText(R.string.clean_contacts_merged);
				}
				else
				{
					holder.titleView.setText(R.string.clean_contacts_optimized_preview);
				}
				holder.titleView.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_optimized));
			}
			else
			{
				//已优化已清理
				if(state == 1)
				{
					holder.titleView.setText(R.string.clean_contacts_cleaned);
				}
				else
				{
					holder.titleView.setText(R.string.clean_contacts_can_be_optimized);
				}
				holder.titleView.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_not_optimized));
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return false;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent)
	{
		ContactsChildHolder holder;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.clean_contacts_detail_list_child_item, null);
			holder = new ContactsChildHolder(this, convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ContactsChildHolder) convertView.getTag();
		}
		
		// Category 4 and group 1 show the clean layout; only group 0 of categories 1 to 3 shows
		// the optimized layout with a click listener for its contact.
		if(category == 4 || groupPosition != 0)
		{
			// 显示已优化界面
			holder.optimizedLayout.setVisibility(View.GONE);
			holder.cleanLayout.setVisibility(View.VISIBLE);
			
		}
		else
		{
			// 显示未优化界面
			holder.optimizedLayout.setVisibility(View.VISIBLE);
			holder.cleanLayout.setVisibility(View.GONE);
			holder.optimizedLayout.setOnClickListener(new ContactsClickListener(
					ContactsExpandableAdapter.this, getChildItem(groupPosition, childPosition)));
			
			TextView titleView = holder.titleView;
			ContactsItem item = getChildItem(groupPosition, childPosition);
			String content = "";
			// Category 1 titles with the display name, 2 with the joined email addresses and 3
			// with the joined groups; a null item or any other category leaves the title empty.
			if (item != null) {
				switch (category) {
					case 1: {
						content = item.getDisplayName();
						break;
					}
					case 2: {
						content = joinValues(item.getEmailAddresses());
						break;
					}
					case 3: {
						content = joinValues(item.getGroups());
						break;
					}
					default: break;
				}
			}
			titleView.setText(content);
		}
		// All three content slots are filled for every row, into whichever views
		// ContactsChildHolder mapped them to for this category.
		holder.contentOneView.setText(getChildItem(groupPosition, childPosition).getDisplayName());
		holder.contentThreeView.setText(joinValues(getChildItem(groupPosition, childPosition).getGroups()));
		holder.contentTwoView.setText(joinValues(getChildItem(groupPosition, childPosition).getEmailAddresses()));
		
		return convertView;
	}
	
	/**
	 * Joins with ", ", so [a, b, c] gives "a, b, c"; null or empty gives an empty string, and a
	 * single element is returned as it is.
	 */
	private static String joinValues(List<String> list)
	{
		String content = "";
		if(list != null)
		{
			int size = list.size();
			if(size == 0)
			{
				content = "";
			}
			else if(size == 1)
			{
				content = list.get(0);
			}
			else
			{
				StringBuilder str = new StringBuilder();
				
				for (int i=0; i<list.size()-1; i++)
				{
					str.append(list.get(i));
					str.append(", ");
				}
				
				str.append(list.get(list.size()-1));
				content = str.toString();
			}
		}
		else
		{
			content = "";
		}
		return content;
	}
}
