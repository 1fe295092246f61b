/*
 * Keeps the title view of a contacts group row; ContactsExpandableAdapter creates one per inflated
 * row and stores it as the tag, and a null view leaves the title null.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public final class ContactsGroupHolder {
	/**
	 * 所属adapter
	 */
	final ContactsExpandableAdapter owner;

	public TextView titleView;
	
	public ContactsGroupHolder(final ContactsExpandableAdapter owner, final View v)
	{
		this.owner = owner;
		if (v != null) {
			titleView = (TextView) v.findViewById(R.id.clean_contacts_group_title);
		}
	}
}
