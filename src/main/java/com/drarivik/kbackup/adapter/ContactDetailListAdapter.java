/*
 * Renders contact entries as child rows of an expandable detail list whose group headers are empty
 * placeholders. It also finds the first row for a fast-scroll index section. createHolder shows
 * only the contacts sub-layout of a row layout shared with other categories. bindHolder fills in
 * the name, a fallback number, a collected marker and a photo. findPosition scans a group's
 * children in list order and returns the first match.
 */
package com.drarivik.kbackup.adapter;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.List;

public class ContactDetailListAdapter extends DetailEmptyGroupAdapter {

	public ContactDetailListAdapter(SparseArray<ContactGroup> groups,
			SparseArray<List<ContactItem>> children,
			boolean checkable, boolean countPaths, int layoutType) {
		super(groups, children, checkable, countPaths);
		this.layoutType = layoutType;
		contentType = 1;
	}

	@Override
	protected ChildViewHolder createHolder(View layout) {
		// The row layout holds one sub-layout per category, so each other category's sub-layout is
		// hidden here and only the contacts one is shown.
		ContactViewHolder holder=new ContactViewHolder();
		holder.clickView = layout.findViewById(R.id.detail_layout_contacts);
		holder.clickView.setVisibility(View.VISIBLE);
		layout.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
		layout.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
		layout.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
		layout.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
		layout.findViewById(R.id.detail_layout_calendar).setVisibility(View.GONE);
		layout.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);
		
		
		holder.nameView=(TextView)holder.clickView.findViewById(R.id.text_contact_name);
		holder.numberView=(TextView)holder.clickView.findViewById(R.id.text_contact_number);
		
		holder.collectIcon=(ImageView)holder.clickView.findViewById(R.id.iv_contact_collect);
		holder.photoView=(CircleImageView)holder.clickView.findViewById(R.id.iv_contact_photo);
		// Each photo view is given the adapter's imageCache before any bitmap is loaded into it.
		holder.photoView.setImageCache(imageCache);
		holder.linearLayout = (LinearLayout)layout.findViewById(R.id.detail_linear_layout);
		
		return holder;
	}

	@Override
	protected void bindHolder(ChildViewHolder holder, DetailItem item) {
		ContactViewHolder contactHolder = (ContactViewHolder) holder;
		// Without a holder or photo view the row is left unbound and the method returns quietly.
		if(contactHolder==null || contactHolder.photoView==null){
			return;
		}
		
		ContactItem contactItem=(ContactItem)item;
		
		contactHolder.nameView.setText(contactItem.name);
		// The number falls back from number to otherNumber to empty text. The explicit empty
		// string clears any text left behind by a recycled row.
		if(!TextUtils.isEmpty(contactItem.number)){
			contactHolder.numberView.setText(contactItem.number);
		}else if(!TextUtils.isEmpty(contactItem.otherNumber)){
			contactHolder.numberView.setText(contactItem.otherNumber);
		}else{
			contactHolder.numberView.setText("");
		}
		// INVISIBLE rather than GONE keeps the icon's space reserved in the row layout.
		if (contactItem.collected) {
			contactHolder.collectIcon.setVisibility(View.VISIBLE);
		}else{
			contactHolder.collectIcon.setVisibility(View.INVISIBLE);
		}
		// The target size comes from dimension resources, truncated to int pixels. The first entry
		// of paths is passed to loadBitmap and photoUrl goes into the worker.
		int width = (int) context.getResources().getDimension(R.dimen.contact_photo_width);
		int height = (int) context.getResources().getDimension(R.dimen.contact_photo_height);
		DetailBitmapWorker imageParams = new DetailBitmapWorker(contactItem.photoUrl, width, height,
				false);
		contactHolder.photoView.loadBitmap(contactItem.paths.get(0), imageParams);
	}

	/**
	 * Returns the index of the first child in the group matching section, or -1. section is a
	 * character code: 35 ('#') matches uncollected items whose name is empty or starts with a
	 * non-letter. A letter code matches uncollected items whose upper-cased first char equals it.
	 * 9734 matches the first collected item. Example: section 66 ('B') with children [collected
	 * "Bob", "bill"] skips Bob and returns 1.
	 */
	public int findPosition(int group, int section) {
		List<ContactItem> items = (List<ContactItem>)children.get(group);
		for(int i=0;i<items.size();i++){
			ContactItem item = items.get(i);
			String name = item.name;
			if(!TextUtils.isEmpty(name)){
				String first = name.substring(0,1);
				// 没有被收藏的特殊字符
				if(section==35&&!isLetter(first)&&!(item.collected)){
					return i;
				}
				// 没有被收藏的字母
				if(isLetter(first)&&!(item.collected)&&(name.toUpperCase().charAt(0)==section)){
					return i;
				}
				// 被收藏的项目
				if(section==9734&&(item.collected)){
					return i;
				}
			}else{
				if(section==35&&!(item.collected)){// 如果索引值为“#”特殊字符（此处索引值35代表特殊字符）
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * No bounds check: an out-of-range position makes List.get throw IndexOutOfBoundsException.
	 */
	public ContactItem getItem(int group,int position){
		List<ContactItem> items = (List<ContactItem>)children.get(group);
		return items.get(position);
	}
	/**
	 * True only when str is exactly one ASCII letter, so accented or non-Latin first characters
	 * fall under the '#' section.
	 */
	private boolean isLetter(String str) {
		String regex = "[a-zA-Z]";
		if (str.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

}
