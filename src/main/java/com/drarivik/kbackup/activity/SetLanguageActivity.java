/*
 * Shows the available locales as a list sized to fit all its rows, marks the row matching the
 * saved locale, and lets the user pick another. onCreate prepares the settings object, a Handler
 * and the scroll task, then calls onAccountChanged. onAccountChanged rebuilds the layout, wires
 * the clicks, marks the current row and posts the scroll task. Selection state lives on the
 * AccountInfo items of the shared LanguageManager list, so each pass clears it before marking.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.shared.locale.LanguageManager;
import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.net.UserInfo;

/**
 * Language picker. Picking a row saves and applies that locale, marks the settings not yet sent
 * (so a pull of the account's status leaves them until an upload succeeds), marks the row
 * selected, then calls refreshAccount.
 */
public class SetLanguageActivity extends BaseActivity {
	private SetLanguageClickListener clickListener=null;
	BackupSettings languageManager=null;				//语言管理类
	ScrollView languageScrollView=null;				//语言列表框控件
	private View languageLayout=null;				//显示语言框
	private ListView languageList=null;			 //语言ListView
	LanguageListAdapter languageAdapter=null;	//语言Adapter
	int scrollX=0,scrollY=0;
	private Handler handler=null;
	private SetLanguageScrollTask scrollTask=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// languageManager and handler must both exist before onAccountChanged runs, since it loads
		// the locale through the first and posts scrollTask on the second.
		languageManager=BackupSettings.getInstance(this);
		// new Handler() binds to the looper of the calling thread, which for onCreate is the main
		// thread, so scrollTask runs on the UI thread.
		handler=new Handler();			
		scrollTask=new SetLanguageScrollTask(this, (byte) 0);
		onAccountChanged(currentAccount);
	}
	
	@Override
	protected final void onAccountChanged(AccountInfo account)
	{
		setContentView(R.layout.activity_setlanguage);
		
		clickListener=new SetLanguageClickListener(this, (byte) 0);
		TextView summary=null;
		//初始化标题
		summary=(TextView)this.findViewById(R.id.custom_title_label);
		summary.setText(R.string.settings_language);
		summary.setClickable(true);
		summary.setOnClickListener(clickListener);
		
		ImageButton backBtn=(ImageButton)this.findViewById(R.id.custom_title_btn_left);
		backBtn.setOnClickListener(clickListener);
		
		languageLayout=this.findViewById(R.id.layout_language);
		languageLayout.setOnClickListener(clickListener);
		
		languageScrollView=(ScrollView)findViewById(R.id.settting_scrollview);
		languageAdapter=new LanguageListAdapter(this);
		languageList=(ListView)findViewById(R.id.setting_language_list);
		languageList.setAdapter(languageAdapter);
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AccountInfo selectedAccount=LanguageManager.getInstance().getItem(position);
				UserInfo.getInstance(SetLanguageActivity.this).setSettingBackupFail(true);
				languageManager.saveLocale(selectedAccount);
				
				AccountUtils.applyLanguage(selectedAccount,SetLanguageActivity.this);
				// Clearing first leaves the picked row as the only one carrying the selected flag.
				LanguageManager.getInstance().clearSelection();
				selectedAccount.setSelected(true);
				languageAdapter.notifyDataSetChanged();

				//记录列表滚动位置
				scrollX=languageScrollView.getScrollX();
				scrollY=languageScrollView.getScrollY();
				
				refreshAccount();
				BackupEngineClient.getInstance().clearCache();
			}
		});

		languageAdapter.notifyDataSetChanged();
		
		//获取当前语种
		AccountInfo localeAccount=languageManager.loadLocale(this);
		AccountInfo firstAccount=null;
		boolean found=false;
		LanguageManager.getInstance().clearSelection();
		// An exact language and country match, ignoring case, selects a row. Failing that, the
		// first row with the same language is selected. Example: a saved en-AU with rows en-US and
		// en-GB selects en-US, while a saved en-GB selects en-GB. If no language matches, nothing
		// is selected.
		for(int i=0;i<LanguageManager.getInstance().getCount();i++)
		{
			AccountInfo item=LanguageManager.getInstance().getItem(i);
			if(item.getLanguage().equalsIgnoreCase(localeAccount.getLanguage()))
			{
				if(item.getCountry().equalsIgnoreCase(localeAccount.getCountry()))
				{
					found=true;
					item.setSelected(true);
				}
				else
				{
					if(firstAccount==null)
					{
						firstAccount=item;
					}
				}
			}
		}

		if(!found&&firstAccount!=null)
		{
			firstAccount.setSelected(true);
		}
		languageAdapter.notifyDataSetChanged();
		
		//按子项高度设置列表高度
		ListView listView=languageList;
		ListAdapter adapter=listView.getAdapter();
		if(adapter!=null)
		{
			// Sums each row's measured height, where measure(0,0) sets no size limit in either
			// direction, and adds one divider between each pair, so the list is tall enough to
			// show every row itself. Example: 3 rows of 48 px with a 1 px divider give 144 + 2 =
			// 146 px.
			int totalHeight=0;
			int count=adapter.getCount();
			for(int i=0;i<count;i++)
			{
				View listItem=adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			
			ViewGroup.LayoutParams params=listView.getLayoutParams();
			int divideHeight=listView.getDividerHeight();
			params.height=totalHeight+(adapter.getCount()-1)*divideHeight;
			listView.setLayoutParams(params);
		}
		// Posted, so the task runs on a later turn of the main loop rather than inside
		// onAccountChanged.
		handler.post(scrollTask);
		
		// When the language is fixed the whole language section is hidden; otherwise it is set
		// visible.
		if (AccountUtils.isLanguageFixed()) {
			languageLayout.setVisibility(View.GONE);
		} else {
			languageLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		// statsReported is set as soon as tab show 17 is reported, so later resumes skip the
		// report.
		if(!statsReported)
		{
			statsReported=true;
			TabShowStats.reportTabShow(17);
		}
			
		super.onResume();
	}
}
