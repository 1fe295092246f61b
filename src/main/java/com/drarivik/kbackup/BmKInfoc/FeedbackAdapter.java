/*
 * Backs a single-choice list of FeedbackType rows. Each row shows a title from a string resource
 * and a tick button. Tapping the row or its button checks that item, unchecks all the others and
 * redraws the list. The list is shared by reference through setItems, so the checked flags written
 * here are visible to the list's owner, and getSelectedItem reads the choice back.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.List;

public final class FeedbackAdapter extends BaseAdapter {
	private Context	context;
	private LayoutInflater inflater;
	private List<FeedbackType> items;
	private Resources resources;
	
	public FeedbackAdapter(Context paramContext)
	{
		this.context = paramContext;
		this.inflater = LayoutInflater.from(this.context);
		this.resources = this.context.getResources();
	}
	
	/**
	 * Stores the caller's list without copying. It does not call notifyDataSetChanged, so the
	 * caller refreshes the view if the list is already shown.
	 */
	public final void setItems(List<FeedbackType> paramList)
	{
		this.items = paramList;
	}

	/**
	 * A null list counts as empty, so no rows appear before setItems.
	 */
	public final int getCount()
	{
		if (this.items == null)
			return 0;
		
		return this.items.size();
	}

	public final Object getItem(int paramInt) {
		return this.items.get(paramInt);
	}

	public final long getItemId(int paramInt)
	{
		return paramInt;
	}
	
	public final View getView(final int position, View itemView, ViewGroup parent) {
		FeedbackType item = this.items.get(position);
		FeedbackViewHolder holder;
		
		// A recycled row reuses the holder stored in its tag, which avoids repeated findViewById.
		// Listeners are attached again on every bind, so the captured position always matches the
		// row's current item.
		if (itemView == null) {
			holder = new FeedbackViewHolder();
			itemView = this.inflater.inflate(R.layout.feedback_dialog_item, null);
			holder.layout = ((RelativeLayout)itemView.findViewById(R.id.feedback_item_layoutid));
			holder.title = ((TextView)itemView.findViewById(R.id.feedback_tvid));
			holder.checkButton = ((Button)itemView.findViewById(R.id.feedback_btid));
			itemView.setTag(holder);
		} else {
			holder = (FeedbackViewHolder)itemView.getTag();
		}
		
		if (item.checked) {
			holder.checkButton.setBackgroundResource(R.drawable.setting_tick);
			holder.title.setTextColor(this.resources.getColor(R.color.feedback_item_checkcolor));
	    } else {
	    	holder.checkButton.setBackgroundResource(R.drawable.setting_tick_uncheck);
	    	holder.title.setTextColor(this.resources.getColor(R.color.dialog_title_color));
	    } 
		
		holder.title.setText(getString2(item.titleResId));
		
		// The row and its button do the same thing, so a tap anywhere on the row selects it.
		itemView.setOnClickListener(new View.OnClickListener(){
			public final void onClick(View paramView) {
				FeedbackAdapter.this.selectItem(position);
				FeedbackAdapter.this.notifyDataSetChanged();
			}
		});
		
		holder.checkButton.setOnClickListener(new View.OnClickListener(){
			public final void onClick(View paramView) {
				FeedbackAdapter.this.selectItem(position);
				FeedbackAdapter.this.notifyDataSetChanged();
			}
		});
		
		return itemView;
	}

	/**
	 * Single selection: an index outside the list unchecks every item.
	 */
	public final void selectItem(int index) {
		if (this.items == null)
			return;
		
		for (int i = 0; i < this.items.size(); i++)
			if (i == index)
				this.items.get(i).checked = true;
			else
				this.items.get(i).checked = false;
	  }
	
	/**
	 * Returns the first checked item, or null when none is checked or the list is unset.
	 */
	public final FeedbackType getSelectedItem()
	{
		if (this.items == null) {
			return null;
		} else {
			for (int i = 0; i < this.items.size(); i++) {
				if (((FeedbackType)this.items.get(i)).checked) {
					return (FeedbackType)this.items.get(i);
				}
			}
			return null;
		}
	}
	
	/**
	 * A missing resource id gives an empty title instead of an exception.
	 */
	private String getString2(int paramInt) 
	{
		try
		{
			return this.context.getResources().getString(paramInt);
		}
		catch (Exception localException)
		{
		}
		return "";
	}
}
