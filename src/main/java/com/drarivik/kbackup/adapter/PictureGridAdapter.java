/*
 * Binds a grid of pictures grouped by date. Each header shows the date, and in multi-select mode
 * also a three-state check icon with the selected size and count; each row shows up to three
 * pictures. Selection is read through inherited helpers such as countSelected and
 * isPictureChecked. Taps on a header icon or a picture's box go to the subclass's onGroupCheck and
 * onPictureCheck, while a tap on the photo reports its flat position to the inherited listener.
 * setMultiSelect switches modes and redraws.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.utils.SizeFormatter;

import java.util.List;

public abstract class PictureGridAdapter extends BasePictureDetailAdapter {

	protected boolean multiSelect;
	
	public PictureGridAdapter(List<? extends PictureGroup2> list, boolean isMultiSelect)
	{
		super(list);
		this.multiSelect = isMultiSelect;
	}

	/**
	 * 设置是否多选模式
	 */
	public final void setMultiSelect(boolean multiSelect)
	{
		// Redraws so every header and row rebinds its icons and listeners for the new mode.
		this.multiSelect = multiSelect;
		this.notifyDataSetChanged();
	}
	
	@Override
	protected final void bindGroupHolder(int groupPosition, PictureGroup2 list, TextViewHolder holder)
	{
		// Each group must be a DatedPictureGroup; any other PictureGroup2 throws
		// ClassCastException here.
		DatedPictureGroup group = (DatedPictureGroup) list;

	    holder.nameText.setText(formatTime(group.date));

	    // Index 0 holds the number of selected pictures and index 1 their total size.
	    long[] count = countSelected(groupPosition);
	    long selected = count[0];
	    long size = count[1];

	    int total = getGroupPictureCount(groupPosition);

	    if (multiSelect)
	    {
	        String checkCountStr = SizeFormatter.formatSizeWithPattern(size,"#0.0") + " | " + selected + "/" + total;

	        holder.dateText.setText(checkCountStr);
	        holder.sizeText.setVisibility(View.INVISIBLE);
	        holder.dateText.setVisibility(View.VISIBLE);
	        holder.iconImage.setVisibility(View.VISIBLE);

	        // The group is checked only when every picture is, so an empty group with 0 of 0 also
	        // counts as checked.
	        group.checked = selected == total;

	        // With total 6, a selection of 0 shows unselected, 6 shows selected and 3 shows
	        // part-selected.
	        if (selected == 0)
	        {
	            holder.iconImage.setImageResource(R.drawable.checkbox_item_unselected);
	        }
	        else if (selected == total)
	        {
	            holder.iconImage.setImageResource(R.drawable.checkbox_item_selected);
	        }
	        else
	        {
	            holder.iconImage.setImageResource(R.drawable.checkbox_item_part_selected);
	        }

	        holder.iconImage.setOnClickListener((v) -> onGroupCheck(groupPosition));
	    }
	    else
	    {
	    	// Outside multi-select the header shows only the picture count, and its icon loses its
	    	// listener.
	    	holder.sizeText.setText(String.valueOf(total));
	        holder.sizeText.setVisibility(View.VISIBLE);
	        holder.dateText.setVisibility(View.INVISIBLE);
	        holder.iconImage.setVisibility(View.INVISIBLE);
	        holder.iconImage.setOnClickListener(null);
	    }
	}

	@Override
	protected final void bindChildHolder(int groupPosition, int childPosition, PictureViewHolder holder, List<Picture> list)
	{
		int n =  list.size();
		// Three slots per row, so the holder's view lists must each hold at least three entries.
		for (int i = 0; i < 3; i++)
		{
			if (i < n)
			{
				Picture p = list.get(i);
				holder.itemLayouts.get(i).setVisibility(View.VISIBLE);
				loadThumbnail(holder.photoViews.get(i), p);

				final int index = i;
				holder.photoViews.get(i).setOnClickListener((v) ->{
					if (listener != null)
					{
						// Converts group, row and column into one position before calling the
						// listener.
						int position = getFlatPosition(groupPosition, childPosition, index);
						listener.onPictureChecked(position, p);
					}
				});

				if (!multiSelect) // 非多选模式没有选择项
				{
					holder.checkLayouts.get(i).setVisibility(View.GONE);
					holder.checkBoxes.get(i).setVisibility(View.GONE);
					holder.checkBoxes.get(i).setOnClickListener(null);
				}
				else // 多选模式显示选择标志
				{
					// Read once per bind; the redraw after a check change rebinds with the new
					// value.
					final boolean checked = isPictureChecked(p);

					holder.checkLayouts.get(i).setVisibility(checked ? View.VISIBLE : View.GONE);

					holder.checkBoxes.get(i).setVisibility(View.VISIBLE);
					holder.checkBoxes.get(i).setImageResource(getCheckIcon(checked));
					holder.checkBoxes.get(i).setOnClickListener((v) -> onPictureCheck(p));
				}
			}
			else // 虚位
			{
				// INVISIBLE keeps the empty slot's space in the layout while hiding it.
				holder.itemLayouts.get(i).setVisibility(View.INVISIBLE);
				holder.checkBoxes.get(i).setOnClickListener(null);
			}
		}		
	}	

	protected abstract void onGroupCheck(int groupPosition);

	protected abstract void onPictureCheck(Picture picture);

	@Override
	protected final TextViewHolder createGroupHolder()
	{
		return new PictureGroupHeaderHolder();
	}

	@Override
	protected final PictureViewHolder createChildHolder(View convertView)
	{
		return new PictureGridRowViewHolder();
	}
}
