/*
 * Feeds an expandable list of contacts for the contact-cleanup screens. It pulls its lists from
 * the KEngineWrapper singleton once, in the constructor. The byte mode picks which engine lists
 * are loaded: modes 1 to 3 fill a primary merge-preview list and a secondary duplicates list, and
 * mode 4 fills a single list of contacts to clean. Group count, child lookup and group titles all
 * branch on the same mode and status pair, so outside mode 4 group 0 maps to the primary list and
 * group 1 to the secondary one. Rows are reused through holder objects stored as view tags.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.ContactsItem;
import com.drarivik.kbackup.engine.KEngineWrapper;

import java.util.List;

public class CleanContactsDetailAdapter extends BaseExpandableListAdapter
{
	Context context;
	/**
	 * Selects the data set: 1, 2 and 3 load a merge preview and its duplicates through different
	 * engine calls, and 4 loads the clean list. Any other value leaves all three lists null, so
	 * the adapter shows groups with no children.
	 */
	byte mode;
	
	List<ContactsItem> primaryItems = null;
	List<ContactsItem> secondaryItems = null;
	List<ContactsItem> cleanedItems = null;
	/**
	 * When 1, the titles switch to the finished wording, and outside mode 4 the second group
	 * disappears because getGroupCount returns 1.
	 */
	byte status;
	
	public CleanContactsDetailAdapter(Context context, byte mode, byte status)
	{
		this.context = context;
		this.mode = mode;
		this.status = status;
		
		// This is the only call to loadData, so the lists reflect the engine at construction time
		// and are not reloaded afterwards.
		loadData();
	}
	
	private void loadData()
	{
		KEngineWrapper engine = KEngineWrapper.getInstance();

		// modes 1-3 show a merge preview plus the original list, mode 4 a single list
		switch(mode)
		{
		case 1:
			primaryItems = engine.getNameMergePreview();
			secondaryItems = engine.getNameDuplicates();
			break;
			
		case 2:
			primaryItems = engine.getNumberMergePreview();
			secondaryItems = engine.getNumberDuplicates();
			break;
			
		case 3:
			primaryItems = engine.getEmailMergePreview();
			secondaryItems = engine.getEmailDuplicates();
			break;
			
		case 4:
			cleanedItems = engine.getContactsToClean();
			break;
		}
	}

	@Override
	public int getGroupCount()
	{
		// Example: mode 2 with status 0 gives two groups, the preview and the originals. Mode 2
		// with status 1 gives one group, so only the merged preview shows. Mode 4 gives one group
		// for any status.
		if(mode != 4 && status != 1)
			return 2;
		else
			return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<ContactsItem> list = null;
		
		if(mode == 4)
		{
			list = cleanedItems;
		}
		else
		{
			if(groupPosition == 0)
				list = primaryItems;
			else
				list = secondaryItems;
		}
		
		// A null list, from an unknown mode or a null engine result, counts as zero children.
		if(list != null)
			return list.size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupKey(groupPosition);
	}
	
	/**
	 * Groups carry no data object, so the key is just the position, boxed.
	 */
	public Integer getGroupKey(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getContact(groupPosition, childPosition);
	}
	
	/**
	 * Resolves the same list as getChildrenCount, so the two must stay in step. It returns null
	 * when the list is missing, but an out-of-range childPosition throws from List.get.
	 */
	public ContactsItem getContact(int groupPosition, int childPosition)
	{
		List<ContactsItem> list = null;

		if(mode == 4)
		{
			list = cleanedItems;
		}
		else
		{
			if(groupPosition == 0)
				list = primaryItems;
			else
				list = secondaryItems;
		}
		
		if(list != null)
			return list.get(childPosition);
		else
			return null;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids repeat across groups, and hasStableIds reports false, so the list does not use
		// them to track rows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		CleanContactsGroupHolder holder = null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.clean_contacts_detail_list_group_item, null);
			
			holder = new CleanContactsGroupHolder(this, convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (CleanContactsGroupHolder)convertView.getTag();
		}
		
		// Mode 4 has one group, titled cleaned or will-be-cleaned, in the not-optimized colour.
		// Otherwise group 0 is the preview in the optimized colour and group 1 holds the
		// originals.
		if(mode == 4)
		{
			if(status == 1)
				holder.titleText.setText(R.string.clean_contacts_cleaned);
			else
				holder.titleText.setText(R.string.clean_contacts_will_be_clean);
			
			holder.titleText.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_not_optimized));
		}
		else
		{
			if(groupPosition == 0)
			{
				if(status == 1)
					holder.titleText.setText(R.string.clean_contacts_merged);
				else
					holder.titleText.setText(R.string.clean_contacts_optimized_preview);
				
				holder.titleText.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_optimized));
			}
			else
			{
				if(status == 1)
					holder.titleText.setText(R.string.clean_contacts_cleaned);
				else
					holder.titleText.setText(R.string.clean_contacts_can_be_optimized);
				
				holder.titleText.setTextColor(context.getResources().getColor(R.color.clean_contacts_count_not_optimized));
			}
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		CleanContactsChildHolder holder = null;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.clean_contacts_detail_list_child_item, null);
			
			holder = new CleanContactsChildHolder(this, convertView);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (CleanContactsChildHolder)convertView.getTag();
		}
		
		if(mode == 4)
		{
			holder.previewLayout.setVisibility(View.GONE);
			holder.originalLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// Only preview rows get the summary text and a click listener. The listener is created
			// for the contact at this position on every bind, so a recycled row points at its
			// current contact.
			if(groupPosition == 0)
			{
				holder.previewLayout.setVisibility(View.VISIBLE);
				holder.originalLayout.setVisibility(View.GONE);
				
				holder.previewLayout.setOnClickListener(new CleanContactsChildClickListener(this, 
						getContact(groupPosition, childPosition)));
				
				holder.summaryText.setText(getItemText(getContact(groupPosition, childPosition)));
			}
			else
			{
				holder.previewLayout.setVisibility(View.GONE);
				holder.originalLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// getContact returns null only when the list is null, and getChildrenCount then reports
		// zero, so this line is not reached for such a group.
		holder.nameText.setText(getContact(groupPosition, childPosition).getName());
		holder.emailsText.setText(joinNames(getContact(groupPosition, childPosition).getEmails()));
		holder.numbersText.setText(joinNames(getContact(groupPosition, childPosition).getPhoneNumbers()));
		
		return convertView;
	}
	
	/**
	 * Shows the field the merge is based on: mode 1 the name, mode 2 the joined numbers, mode 3
	 * the joined emails. Any other mode, or a null item, gives an empty string.
	 */
	private CharSequence getItemText(ContactsItem item)
	{
		String s = null;

		if(item == null)
			s = "";
		else
		{
			switch(mode)
			{
			case 2:
				s = joinNames(item.getPhoneNumbers());
				break;
				
			case 3:
				s = joinNames(item.getEmails());
				break;
				
			case 1:
				s = item.getName();
				break;
				
			default:
				s = "";
				break;
			}
		}
		
		return s;
	}

	/**
	 * Joins with a comma and a space and leaves no trailing separator. For ["a","b","c"] the loop
	 * appends "a, " and "b, ", then "c" is added, giving "a, b, c". Null or empty gives "", and a
	 * single entry is returned as is.
	 */
	private String joinNames(List<String> list)
	{
		if(list == null || list.size() == 0)
			return "";
		else if(list.size() == 1)
			return list.get(0);
		
		StringBuilder buf = new StringBuilder();
		
		for(int i = 0; i < list.size() - 1; ++i)
		{
			buf.append(list.get(i));
			buf.append(", ");
		}
		
		buf.append(list.get(list.size() - 1));
		
		return buf.toString();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Rows are not selectable; interaction goes through the preview layout's click listener
		// instead.
		return false;
	}
}
