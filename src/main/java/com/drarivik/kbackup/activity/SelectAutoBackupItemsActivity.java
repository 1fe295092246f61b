/*
 * Lets the user arrange data types into two auto-backup groups, one for any network and one for
 * Wi-Fi only, and tick which types are on. onCreate reads one int per type from
 * BackupEngineClient. The item's bit in that int gives its checked state, and the sign bit puts it
 * in the any-network group. In edit mode, dragging moves items between groups. Tapping Done calls
 * saveConfig, which writes each type's mask back as the group flag ORed with the item bit when
 * checked, plus an overall on/off state.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAutoBackupItemsActivity extends BaseActivity {

	/**
	 * Toggled by the right title button. It drives the button label and whether dragging is
	 * allowed.
	 */
	boolean editing = false;
	AutoBackupItemsAdapter itemAdapter = null;
    /**
     * Maps each group header to the items under it. saveConfig walks it to find which group each
     * item ended up in.
     */
    private Map<AutoBackupItem, List<AutoBackupItem>> childItemsMap = null;
    /**
     * Index 0 is the any-network group and index 1 the Wi-Fi group. onCreate relies on this order
     * when it fills childItemsMap.
     */
    private List<AutoBackupItem> groupItems = null;
    private TextView editButton = null;
    private DragSortListView listView = null;
    
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch(view.getId()) {
            case R.id.custom_title_label:
            case R.id.custom_title_btn_left:
                finish();
                break;
            case R.id.custom_title_label_right:
                // Settings are written only on leaving edit mode (Done). Moving or ticking items
                // while still editing is not saved until then.
                editing = !editing;
                if(itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
                updateEditState();
                
                if(!editing) {
                	saveConfig();                	
                }
                
                break;
            }
        }
    };

    /**
     * Also called at the end of onCreate, so the list starts with dragging off and the button
     * reads Edit.
     */
    final void updateEditState() {
        if(editing) {
            editButton.setText(R.string.str_done);
        }else{
            editButton.setText(R.string.str_edit);
        }
        listView.setDragEnabled(editing);
    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_select_auto_backup_items);
        
        // Title
        final TextView title = (TextView)findViewById(R.id.custom_title_label);
        title.setText(R.string.activity_title_select_auto_backup_items);
        title.setClickable(true);
        title.setOnClickListener(clickListener);
        ((ImageButton) findViewById(R.id.custom_title_btn_left)).setOnClickListener(clickListener);
        editButton = (TextView)findViewById(R.id.custom_title_label_right);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(clickListener);
        
        listView = (DragSortListView)findViewById(R.id.select_auto_backup_items_list);

        childItemsMap = new HashMap<AutoBackupItem, List<AutoBackupItem>>();
        groupItems = new ArrayList<AutoBackupItem>();
        
        // These locals refer to the same objects as the fields.
        List<AutoBackupItem> groupItems = this.groupItems;
        Map<AutoBackupItem, List<AutoBackupItem>> childItemsMap = this.childItemsMap;
        BackupEngineClient client = BackupEngineClient.getInstance();
        // Each value below is read once and belongs to exactly one item. The item tests its own
        // bit in it for checked state and bit 0x80000000 for its group.
        int temp = client.getCloudSpaceState();
        int temp1 = client.getCloudSpaceUsed();
        int temp2 = client.getCloudSpaceTotal();
        int temp4 = client.getCloudSyncState();
        int temp5 = client.getCloudBackupState();
        int temp6 = client.getCloudUploadState();
        int temp7 = client.getCloudRestoreState();
        int temp8 = client.getCloudDownloadState();
        int temp9 = client.getCloudQuotaState();

        
        AutoBackupItem item;
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 0;
        item.title = getString(R.string.str_any_net_auto_backup);
        // Integer.MIN_VALUE is 0x80000000, the sign bit. saveConfig ORs it into every any-network
        // item's mask, which is the bit tested below to put the item back in child1 on the next
        // visit.
        item.position = Integer.MIN_VALUE;//any net group
        groupItems.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 0;
        item.title = getString(R.string.str_only_wifi_auto_backup);
        // 0x40000000 leaves the sign bit clear, so items saved under this group return to child2.
        // Example: contacts checked here saves 0x40000001, which reads back as checked and Wi-Fi
        // only.
        item.position = 0x40000000;//wifi group
        groupItems.add(item);
        
        // child1: any net group, child2: wifi group; the sign bit of a mask selects the any net group
        List<AutoBackupItem> child1 = new ArrayList<AutoBackupItem>();
        List<AutoBackupItem> child2 = new ArrayList<AutoBackupItem>();
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_contacts);
        item.position = 1;
        item.checked = (temp & item.position) != 0;
        if((temp & 0x80000000) != 0)
        	child1.add(item);
        else
        	child2.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_sms);
        item.position = 2;
        item.checked = (temp1 & item.position) != 0;
        if((temp1 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_calllog);
        item.position = 4;
        item.checked = (temp2 & item.position) != 0;
        if((temp2 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_calendar);
        item.position = 16384;
        item.checked = (temp4 & item.position) != 0;
        if((temp4 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);

        // With type 9 unsupported, no alarms item exists, so saveConfig never calls setAlarmsMask.
        if(BackupEngineClient.getInstance().isTypeSupported(9)){
        	item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
	        item.type = 1;
	        item.title = getString(R.string.str_alarms);
	        item.position = 4096;
	        item.checked = (temp5 & item.position) != 0;
	        if((temp5 & 0x80000000) != 0)
	        	child1.add(item);
	        else 
	        	child2.add(item);
        }


        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_bookmarks);
        item.position = 1024;
        item.checked = (temp6 & item.position) != 0;
        if((temp6 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_dictionary);
        item.position = 256;
        item.checked = (temp7 & item.position) != 0;
        if((temp7 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);
        
        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
        item.type = 1;
        item.title = getString(R.string.str_picture);
        item.position = 64;
        item.checked = (temp8 & item.position) != 0;
        if((temp8 & 0x80000000) != 0)
        	child1.add(item);
        else 
        	child2.add(item);
        
        if(!BackupSwitches.shouldHideSwitches()){
	        item = new AutoBackupItem(SelectAutoBackupItemsActivity.this, (byte) 0);
	        item.type = 1;
	        item.title = getString(R.string.str_music);
	        // 0x00200000 equals 2097152, the value saveConfig dispatches to setMusicMask.
	        item.position = 0x00200000;
	        item.checked = (temp9 & item.position) != 0;
	        if((temp9 & 0x80000000) != 0)
	        	child1.add(item);
	        else 
	        	child2.add(item);
        	
        }
        
        // Lists are keyed by the group objects themselves, so the drag controller and saveConfig
        // must work with these same instances.
        childItemsMap.put(groupItems.get(0), child1);
        childItemsMap.put(groupItems.get(1), child2);
        
        itemAdapter = new AutoBackupItemsAdapter(this, this, groupItems, childItemsMap);
        // A single controller acts as float view manager, touch listener and drop listener.
        AutoBackupDragController drag = new AutoBackupDragController(this,listView, itemAdapter);
        listView.setFloatViewManager(drag);
        listView.setOnTouchListener(drag);
        listView.setDropListener(drag);
        listView.setAdapter(itemAdapter);
        updateEditState();
	}
	
	
	/**
	 * Example: contacts checked under any-network gives mask 0x80000000 | 1 = 0x80000001.
	 * Unchecked, it gives just 0x80000000, which keeps its group. autoBackupMask ends as 1 if any
	 * item in any group is checked, otherwise 0.
	 */
	final void saveConfig(){
		BackupEngineClient client = BackupEngineClient.getInstance();
		int autoBackupMask = 0;
		for (AutoBackupItem gItem : groupItems) {
			List<AutoBackupItem> cItems = childItemsMap.get(gItem);
			// Skips a group that has no items, for example after every item has been dragged to
			// the other group.
			if(cItems == null || cItems.size() <= 0){
				continue;
			}
			for(AutoBackupItem citem : cItems){
				// the group flag is stored even when the item is unchecked
				int mask = gItem.position;
				if(citem.checked){
					mask = gItem.position | citem.position;
					autoBackupMask |= 1;
				}
				// Picks the setter by the item's own bit. A bit not listed is only logged and
				// nothing is written for it.
				switch(citem.position){
					case 1:{
						client.setContactsMask(mask);
						break;
					}
					case 2:{
						client.setSmsMask(mask);
						break;
					}
					case 4:{
						client.setCalllogMask(mask);
						break;
					}
					case 16384:{
						client.setCalendarMask(mask);
						break;
					}
					case 4096:{
						client.setAlarmsMask(mask);
						break;
					}
					case 1024:{
						client.setBookmarksMask(mask);
						break;
					}
					case 256:{
						client.setDictionaryMask(mask);
						break;
					}
					case 64:{
						client.setPictureMask(mask);
						break;
					}
					case 2097152:{
						client.setMusicMask(mask);
						break;
					}
					default:{
						Log.e("SelectAutoBackupItemsActivity", "saveConfig has something new ?");
						break;
					}
					
				}
			}
		}
		client.setCloudState(autoBackupMask);
		// With nothing checked, the switches are reset, the auto-backup notice is turned off and
		// the backup notice is turned on.
		if(0 == autoBackupMask){
			client.setSwitchesReset(0);
			BackupSettings.getInstance(SelectAutoBackupItemsActivity.this).setAutoBackupNotify(false);
			BackupSettings.getInstance(SelectAutoBackupItemsActivity.this).setBackupNotify(true);
		}
	}
	
    @Override
	protected void onResume() {
		// Reports the tab show only once per instance, guarded by statsReported.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(18);
		}
		super.onResume();
	}
}
