/*
 * Shows dictionary entries as children under clickable groups. The shared child layout holds a
 * section for each data kind. createChildHolder runs once per new row view: it shows the
 * dictionary section, which also serves as the row's click area, and hides the six other sections.
 * bindChildHolder then fills in the title and the shortcut.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.List;

/**
 * 字典的展开列表的Adapter类
 *
 */

public final class DictionaryDetailAdapter extends ClickableDetailAdapter {
    public DictionaryDetailAdapter(SparseArray<DictionaryGroup> groups, SparseArray<List<DictionaryItem2>> children, 
    		 boolean hideChildChecks,
    		 boolean canSelets,
    		 int groupMode) {
    	super(groups, children, hideChildChecks, canSelets);
       
    	this.mode = groupMode;
    	// With 7, getSelectedSize returns 0 for this adapter, since it sums sizes only for 13.
    	this.contentType = 7;
    }
    
    @Override
    protected final DetailViewHolder createChildHolder(final View convertView) {
		DictionaryViewHolder dictionaryViewHolder = new DictionaryViewHolder();

		dictionaryViewHolder.clickArea = convertView.findViewById(R.id.detail_layout_dictionary); 
		dictionaryViewHolder.clickArea.setVisibility(View.VISIBLE);		
		convertView.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);

		dictionaryViewHolder.nameView = (TextView) convertView.findViewById(R.id.text_dictionary_name);
		dictionaryViewHolder.shortcutView = (TextView) convertView.findViewById(R.id.text_dictionary_shortcut);
		
		return dictionaryViewHolder;
	}

	@Override
	protected final void bindChildHolder(DetailViewHolder viewHolder, DetailItem detailItem) {		
		DictionaryViewHolder holder = (DictionaryViewHolder)viewHolder;
		DictionaryItem2 child = (DictionaryItem2)detailItem;
		
		if (holder != null && child != null) {				
			holder.nameView.setText( child.title);
			
			// A null or empty shortcut hides its view, so a recycled row never shows a stale
			// shortcut.
			if ((child.shortcut != null) && !(child.shortcut.equals(""))) {
				holder.shortcutView.setVisibility(View.VISIBLE);
				holder.shortcutView.setText(child.shortcut);
			} else {
				holder.shortcutView.setVisibility(View.GONE);
			}
		}
	}
}
