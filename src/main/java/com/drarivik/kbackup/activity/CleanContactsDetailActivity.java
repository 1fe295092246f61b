/*
 * Lists the contacts of one cleanup category in an expandable list. onCreate reads the category
 * and entrance from the extras set by createIntent and hands both to ContactsExpandableAdapter. It
 * then picks the title from the category and expands the groups, with group clicks consumed so no
 * group can collapse. The title label and its back button simply close the screen.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ContactsExpandableAdapter;
import com.drarivik.kbackup.utils.InputMethodUtils;

public class CleanContactsDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Stays 1 when no extras arrive. Any value other than 2, 3 or 4 gets the duplicate-name title.
     */
    private byte detailType = 1; // 设置获取数据的类型 1：同名 2：同号 3：同邮箱 4：无效联系人
    private byte entrance;
    private ExpandableListView listView;
    private ContactsExpandableAdapter adapter;

	public static Intent createIntent(Context context, byte detailType, byte entrance) {
		Intent intent = new Intent(context, CleanContactsDetailActivity.class);
		intent.putExtra("extra_contacts_detail_type", detailType);
		intent.putExtra("extra_contacts_detail_entrance", entrance);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_contacts_details);
        
        Intent intent = getIntent();
        if (null != intent) {
    		Bundle extras = intent.getExtras();
            if (null != extras) {
            	// These defaults also cover extras that lack one key, giving type 1 and entrance
            	// 0.
            	detailType = extras.getByte("extra_contacts_detail_type", (byte)1);
            	entrance = extras.getByte("extra_contacts_detail_entrance",(byte)0);
            }
        }

        // Built only after the extras are read, because it takes detailType and entrance as they
        // stand at this point.
        adapter = new ContactsExpandableAdapter(this, detailType, entrance);
        
        TextView label = (TextView)findViewById(R.id.custom_title_label);
        int nameRes = R.string.clean_contacts_duplicate_name;
        switch(detailType){
        case 2: {
        	nameRes = R.string.clean_contacts_duplicate_phone;
        	break;
        }
        case 3: {
        	nameRes = R.string.clean_contacts_duplicate_email;
        	break;
        }
        // Type 4 uses the clean_contacts_duplicate_contacts string.
        case 4: {
        	nameRes = R.string.clean_contacts_duplicate_contacts;
        	break;
        }
        default: {
        	break;
        }
        }
        label.setText(nameRes);
        label.setOnClickListener(this);
        
        findViewById(R.id.custom_title_btn_left).setOnClickListener(this);

        listView = (ExpandableListView)super.findViewById(R.id.clean_contacts_detail_list);
		listView.setGroupIndicator(null);     
		listView.setClickable(false);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
        // Expands each group the adapter reports at this point, right after setAdapter.
        for(int i = 0; i < adapter.getGroupCount(); i++){
        	listView.expandGroup(i);
        }

		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the default collapse never happens and the
				// groups stay expanded.
				return true;
			}
		});

    }
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.custom_title_btn_left:
		case R.id.custom_title_label:{
			InputMethodUtils.hideSoftInput(this);
			
			finish();
	        break;
		}
		}
	}
}
