/*
 * Lets the user pick music for a backup or a restore. It builds artist groups from either the
 * local map or the restore map, with check marks taken from each song's backup or restore flag.
 * loadData builds a MusicDetailAdapter, shows the no-data state or the list, and shows the
 * cloud-space bar only in backup mode with items. Selection changes update the header checkbox and
 * the cloud-space figure. The bottom button writes the selected and unselected ids back to the
 * engine, or opens the space-expansion flow when there is not enough cloud space.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.ChildItem;
import com.drarivik.kbackup.adapter.GroupItem;
import com.drarivik.kbackup.adapter.MusicDetailAdapter;
import com.drarivik.kbackup.adapter.OnSelectionChangedListener;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.define.IconResolver;
import com.drarivik.kbackup.define.ItemSorter;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Picks music for backup when showList is set, or for restore otherwise, grouped by artist.
 */
public class MusicDetailActivity extends BaseDetailActivity implements View.OnClickListener,
		OnSelectionChangedListener{
	
	private MusicDetailAdapter adapter;
	/**
	 * Created on the first load with items and reused by later reloads. onDestroy clears it.
	 */
	private ImageCache imageCache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}

	/**
	 * Each call replaces the adapter, so onCloudRefresh re-reads selection state from the engine's
	 * maps. Group clicks are consumed, so the groups stay expanded.
	 */
	private void loadData() {
		final int detailType = this.detailType; 
		boolean showList = this.showList;
		Map<String, List<Music>> map = null;
		if (showList) {
			map = backupEngine.getLocalMusicMap();
		} else {
			map = backupEngine.getRestoreMusicMap();
		}
		SparseArray<GroupItem> artistArray = new SparseArray<GroupItem>();
		SparseArray<List<ChildItem>> musicArray = new SparseArray<List<ChildItem>>();
		buildGroups(map, artistArray, musicArray, showList);
		adapter = new MusicDetailAdapter(artistArray, musicArray, false);
		
		if(adapter.isEmpty()) {
			showNoData(true, detailType, showList);
			setBottomLayoutVisible(false);
		} else {		
			showNoData(false, detailType, showList);
			setBottomLayoutVisible(true);
			if (imageCache == null) {
				imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);
			}
			adapter.setImageCache(imageCache);
			adapter.setOnSelectionChangedListener(this);
			expandableList.setAdapter(adapter);
			adapter.expandAllGroups(expandableList);
			ExpandableListView.OnGroupClickListener groupListener = new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView arg0, View arg1,
						int arg2, long arg3) {
					return true;
				}
			};
			expandableList.setOnGroupClickListener(groupListener);
			
		}
		// Posts a checkbox refresh to run 50 ms later on this thread's looper. It does not wait
		// for anything else.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				refreshSpaceInfo();
			}
		}, 50);
		// The cloud-space bar appears only when picking for backup and there is at least one song.
		if (showList && !adapter.isEmpty()) {
			long selectedSize = adapter.getSelectedSize();
			updateCloudSpace(selectedSize);
			setCloudSpaceVisible(true);
		} else {
			setCloudSpaceVisible(false);
		}
	}
	
	
	/**
	 * checkLocal picks which flag drives both the checked state and the totals: isBackupCheck for
	 * backup and isRestoreCheck for restore. For example, three songs of sizes 4, 5 and 6 with the
	 * first two checked give selectedCount 2, selectedSize 9 and checked false. An artist with no
	 * songs gives 0 == 0, so its group is marked checked.
	 */
	private void buildGroups(Map<String, List<Music>> map,
			SparseArray<GroupItem> artistArray,
			SparseArray<List<ChildItem>> musicArray, boolean checkLocal) {
		if (map == null || artistArray == null || musicArray == null) {
			return;
		}
		int index = 0;
		Set<String> artistSet = map.keySet();
		for (String artist : artistSet) {
			List<ChildItem> list = new ArrayList<ChildItem>();
			List<Music> musicList = map.get(artist);
			int selectedCount = 0;
			long selectedSize = 0;
			if (musicList != null && !musicList.isEmpty()) {
				for (Music music_ : musicList) {
					ChildItem item = new ChildItem();
					String artist_ = music_.getArtist();
					if (TextUtils.isEmpty(artist_)) {
						artist_ = getString(R.string.music_detail_unknow_artist);
					}
					item.artist = artist_;
					item.itemId = music_.getFileId();
					item.title = music_.getTitle();
					item.size = music_.getSize();
					if (checkLocal && music_.isBackupCheck()) {
						++selectedCount;
					} else if (!checkLocal && music_.isRestoreCheck()) {
						++selectedCount;
					}
					if (checkLocal) {
						item.checked = music_.isBackupCheck();
					} else {
						item.checked = music_.isRestoreCheck();
					}
					if (item.checked) {
						selectedSize += item.size;
					}
					list.add(item);
				}
			}
			boolean checked = selectedCount == list.size();
			GroupItem images = new GroupItem();
			images.path = artist;
			images.selectable = true;
			images.name = IconResolver
					.resolveDisplayName(artist);
			images.selectedCount = selectedCount;
			images.childCount = list.size();
			images.checked = checked;
			images.selectedSize = selectedSize;
			images.icon = IconResolver
					.getRuleIcon(artist);
			artistArray.put(index, images);
			ItemSorter.sortItems(list);
			musicArray.put(index, list);
			++index;
		}
	}
	
	/**
	 * Refreshes the checkbox immediately and shows the new selected size as the cloud-space
	 * figure.
	 */
	@Override
	public final void onSelectionChanged(int selectedCount, long selectedSize) {
		refreshSpaceInfo();
		updateCloudSpace(selectedSize);
	}
	
	final void refreshSpaceInfo() {
		if (adapter != null) {
			updateCheckBox(adapter.getSelectedCount(), adapter.getTotalCount());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is cleared after super.onDestroy, unlike the cloud screen, which clears it
		// first.
		if (imageCache != null) {
			imageCache.clearCache();
			imageCache = null;
			System.gc();
		}
	}

	@Override
	protected final void onCloudRefresh() {
		super.onCloudRefresh();
		loadData();		
		refreshSpaceInfo();
		if (adapter != null) {
			long selectedSize = adapter.getSelectedSize();
			updateCloudSpace(selectedSize);
		}
	}

	@Override
	protected final void onBottomButtonClick() {
		super.onBottomButtonClick();
		boolean res = hasCloudSpace();
		if (res) {
			List<Long> selectedIds = adapter.getSelectedIds();
			List<Long> selectedIds1 = adapter.getUnselectedIds();
			if (this.showList) {
				backupEngine.setBackupSelection(selectedIds, selectedIds1);
			} else {
				backupEngine.setRestoreSelection(selectedIds, selectedIds1);
			}
			finishWithDetailType();
		} else {
			openExpandSpace();
		}
	}
	
	@Override
	protected final void onTitleClick() {
		super.onTitleClick();
		finishWithDetailType();
	}
	
	@Override
	protected final void onCheckBoxClick() {
		super.onCheckBoxClick();
		boolean isChecked = isCheckBoxChecked();
		if (adapter != null) {
			adapter.selectAll(isChecked);
		}
	}
}
