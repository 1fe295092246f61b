/*
 * Holds the child-row views of the contacts detail list and maps them to three content slots
 * according to the owning adapter's category. The row layout has a title view, two content views
 * and two label views. Category 2, category 3 and every other category assign these views to
 * contentOne, contentTwo and contentThree in a different order, and the labels are set to match.
 * ContactsExpandableAdapter then writes the display name into contentOne, email addresses into
 * contentTwo and groups into contentThree, so this mapping decides where each value appears.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class ContactsChildHolder {
	/**
	 * 所属adapter
	 */
	final ContactsExpandableAdapter owner;

	public TextView titleView;
	
	public TextView contentOneView;
	
	public TextView contentTwoView;
	
	public TextView contentThreeView;
	
	RelativeLayout optimizedLayout;
	
	RelativeLayout cleanLayout;
	
	public ContactsChildHolder(final ContactsExpandableAdapter owner, final View v)
	{
		this.owner = owner;
		// A null view leaves every view field null.
		if (v != null)
		{
			optimizedLayout = (RelativeLayout) v.findViewById(R.id.clean_contacts_detail_list_optimized_layout);
			titleView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_dup_title);
			cleanLayout = (RelativeLayout) v.findViewById(R.id.clean_contacts_detail_list_clean_layout);
			TextView defineOneView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_define_one);
			TextView defineTwoView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_define_two);
			
			// The adapter's category does not change after construction, so the mapping chosen
			// when the row is inflated stays valid when the row is reused.
			if(owner.category == 2)
			{
				contentTwoView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_title);
				contentOneView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_one);
				contentThreeView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_two);

				defineOneView.setText(R.string.clean_contacts_name_text_field);
				defineTwoView.setText(R.string.clean_contacts_email_text_field);
			}
			else if(owner.category == 3)
			{
				contentThreeView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_title);
				contentOneView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_one);
				contentTwoView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_two);

				defineOneView.setText(R.string.clean_contacts_name_text_field);
				defineTwoView.setText(R.string.clean_contacts_phone_text_field);
			}
			else
			{
				contentOneView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_title);
				contentThreeView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_one);
				contentTwoView = (TextView) v.findViewById(R.id.clean_contacts_detail_list_child_content_two);

				defineOneView.setText(R.string.clean_contacts_email_text_field);
				defineTwoView.setText(R.string.clean_contacts_phone_text_field);
			}
		}
	}
}
