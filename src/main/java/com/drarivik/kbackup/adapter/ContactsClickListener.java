package com.drarivik.kbackup.adapter;

import android.view.View;

import com.drarivik.kbackup.activity.CleanContactsItemDetailActivity;
import com.drarivik.kbackup.aidl.ContactsItem;

/**
 * 点击优化组中的联系人：打开该联系人优化后的详情
 */
final class ContactsClickListener implements View.OnClickListener {
	final ContactsExpandableAdapter adapter;
	final ContactsItem item;

	ContactsClickListener(ContactsExpandableAdapter adapter, ContactsItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		// The detail page takes the adapter's category as its type and the entrance as its source.
		adapter.context.startActivity(CleanContactsItemDetailActivity.createIntent(adapter.context,
				adapter.category, adapter.state, item));
	}
}
