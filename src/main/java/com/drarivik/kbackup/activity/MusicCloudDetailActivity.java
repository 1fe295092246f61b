/*
 * Shows the music stored in the cloud, grouped by artist in a pinned-header expandable list, and
 * lets the user select and delete items. refreshList decides between the empty-category state, the
 * empty-list state and a freshly built MusicDetailAdapter. Edit mode is held in editMode and
 * applied through setEditMode, which toggles the delete button, the space-info bar and the bottom
 * layout, optionally animated. Selection changes come back through onSelectionChanged and update
 * the count, the delete button, the checkbox and the space info. A delete is sent to backupEngine,
 * and onDeleteFinished rebuilds the list on success.
 */
package com.drarivik.kbackup.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.GroupItem;
import com.drarivik.kbackup.adapter.MusicDetailAdapter;
import com.drarivik.kbackup.adapter.OnSelectionChangedListener;
import com.drarivik.kbackup.aidl.Music;
import com.drarivik.kbackup.cache.AdapterCache;
import com.drarivik.kbackup.define.IconResolver;
import com.drarivik.kbackup.define.ItemSorter;
import com.drarivik.kbackup.define.KPictureDef;
import com.drarivik.kbackup.ui.widget.CloudSpaceInfoLayout;
import com.drarivik.kbackup.ui.widget.PinnedHeaderExpandableListView;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SimpleImageCache;
import com.drarivik.kbackup.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicCloudDetailActivity extends BaseCloudDetailActivity implements OnSelectionChangedListener {

	private PinnedHeaderExpandableListView listView;
	private MusicDetailAdapter adapter;
	private ImageCache imageCache;
	private CloudSpaceInfoLayout spaceInfoLayout;
	/**
	 * Whether checkboxes and the delete controls are shown. It is reset to false on reset, cancel,
	 * a successful delete and destroy.
	 */
	private boolean editMode = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_cloud_detail);
		listView = (PinnedHeaderExpandableListView) findViewById(R.id.list_detail);
		spaceInfoLayout = (CloudSpaceInfoLayout) findViewById(R.id.cloud_space_info);
		refreshList(editMode, false);
	}

	/**
	 * The combined count of getItemCount and getStatusE decides emptiness first. Only when it is
	 * non-zero is the cloud map read. A new adapter is built on every call, so any earlier
	 * selection is dropped. isDelete is only passed on to onCategoryEmpty, so that emptiness
	 * caused by a delete can be handled differently.
	 */
	private void refreshList(boolean editMode, boolean isDelete) {
		final int detailType = this.detailType;
		int localCount = backupEngine.getItemCount(detailType);
		int cloudCount = backupEngine.getStatusE(detailType);
		int count = localCount + cloudCount;
		if (count == 0) {
			onCategoryEmpty(isDelete);
		} else {
			Map<String, List<Music>> map = backupEngine.getCloudMusicMap();
			SparseArray<GroupItem> artistArray = new SparseArray<GroupItem>();
			SparseArray<List<com.drarivik.kbackup.adapter.ChildItem>> musicArray = new SparseArray<List<com.drarivik.kbackup.adapter.ChildItem>>();
			buildGroups(map, artistArray, musicArray);
			adapter = new MusicDetailAdapter(artistArray, musicArray, true);
			if(adapter.isEmpty()) {
				onListEmpty();
			} else {
				listView.setVisibility(View.VISIBLE);
				adapter.setOnSelectionChangedListener(this);
				// Applied without animation because the list is being rebuilt, not toggled by the
				// user.
				setEditMode(editMode, false);
				// The image cache is created once and reused across rebuilds. It is freed only in
				// onDestroy.
				if (imageCache == null) {
					imageCache = new SimpleImageCache(KPictureDef.maxCacheBytes);
				}
				adapter.setImageCache(imageCache);
				listView.setAdapter(adapter);
				adapter.expandAllGroups(listView);
				listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// 不让列表收缩起来
						return true;
					}
				});
				adapter.notifyDataSetChanged();
				int selectedCount = getSelectedCount();
				updateSelectedCount(selectedCount);
				// adapter is always non-null at this point. The space info starts from the
				// adapter's current selected size, which is 0 for a newly built adapter.
				if (adapter != null) {
					long selectedSize = adapter.getSelectedSize();
					updateSpaceInfo(selectedSize);
				}
			}
		}
	}
	
	/**
	 * Fills both arrays under the same index, so group i owns child list i. Indices follow the
	 * map's key iteration order. An artist with a null or empty list still gets a group, with
	 * childCount 0. Every cloud item starts unchecked. Children are sorted after childCount is
	 * taken, which is safe because sorting does not change the size.
	 */
	private void buildGroups(Map<String, List<Music>> map,
						SparseArray<GroupItem> artistArray,
						 SparseArray<List<com.drarivik.kbackup.adapter.ChildItem>> musicArray) {
		if (map == null || artistArray == null || musicArray == null) {
			return;
		}
		int index = 0;
		Set<String> artistSet = map.keySet();
		for (String artist : artistSet) {
			List<com.drarivik.kbackup.adapter.ChildItem> list = new ArrayList<com.drarivik.kbackup.adapter.ChildItem>();
			List<Music> musicList = map.get(artist);
			if (musicList != null && !musicList.isEmpty()) {
				for (Music music_ : musicList) {
					com.drarivik.kbackup.adapter.ChildItem item = new com.drarivik.kbackup.adapter.ChildItem();
					String artist_ = music_.getArtist();
					// A song with an empty artist field is labelled with the localized
					// unknown-artist string. The group key is left unchanged.
					if (TextUtils.isEmpty(artist_)) {
						artist_ = getString(R.string.music_detail_unknow_artist);
					}
					item.artist = artist_;
					item.checked = false;
					item.itemId = music_.getFileId();
					item.title = music_.getTitle();
					item.size = music_.getSize();
					list.add(item);
				}
			}
			GroupItem images = new GroupItem();
			images.path = artist;
			images.selectable = true;
			images.name = IconResolver
					.resolveDisplayName(artist);
			images.checked = false;
			images.selectedCount = 0;
			images.childCount = list.size();
			images.selectedSize = 0L;
			images.icon = IconResolver
					.getRuleIcon(artist);
			artistArray.put(index, images);
			ItemSorter.sortItems(list);
			musicArray.put(index, list);
			++index;
		}
	}
	

	@Override
	protected void onResume() {
		// The count is refreshed before super.onResume, in case the adapter's selection changed
		// while the activity was in the background.
		int selectedCount = getSelectedCount();
		updateSelectedCount(selectedCount);
		super.onResume();
	}
	
	@Override
	protected final void resetSelection() {
		super.resetSelection();
		if (adapter != null) {
			adapter.selectAll(false);
		}
		editMode = false;
		setEditMode(editMode, false);
	}
	
	@Override
	protected final void cancelSelection() {
		super.cancelSelection();
		adapter.selectAll(false);
		editMode = false;
		setEditMode(editMode, true);
	}
	
	@Override
	protected final void onTitleClick() {
		super.onTitleClick();
		finishPage();
	}
	
	@Override
	protected final void onCheckBoxClick() {
		// Selects or clears every item to match the header checkbox's new state.
		super.onCheckBoxClick();
		boolean isChecked = isCheckBoxChecked();
		if (adapter != null) {
			adapter.selectAll(isChecked);
		}
	}
	
	@Override
	protected final void onDeleteClick() {
		super.onDeleteClick();
		editMode = true;
		setEditMode(editMode, true);
	}
	
	/**
	 * Outside edit mode the title's right-hand layout is hidden rather than updated. Nothing
	 * happens until an adapter exists.
	 */
	private void updateSelection(boolean isEditMode) {
		if (adapter != null) {
			if (isEditMode) {
				updateCheckBox(adapter.getSelectedCount(), adapter.getTotalCount());
			}
			else {
				hideTitleRightLayout();
			}
		}
	}

	@Override
	public final void onSelectionChanged(int selectedCount, long selectedSize) {
		updateSelection(true);
		updateSelectedCount(selectedCount);
		updateDeleteButton(selectedCount);
		updateSpaceInfo(selectedSize);
		updateCheckBox(selectedCount, adapter.getTotalCount());
	}
	
	private void updateSpaceInfo(long selectedSize) {
		if (spaceInfoLayout != null) {
			spaceInfoLayout.update(false, selectedSize);
		}
	}
	
	private int getSelectedCount() {
		return adapter != null ? adapter.getSelectedCount() : 0;
	}
	
	/**
	 * Only the request is made here. Its outcome reaches onDeleteFinished as a result code, where
	 * 0 means success.
	 */
	@Override
    protected final void deleteSelected() {
		super.deleteSelected();
		List<Long> selectedIds = adapter.getSelectedIds();
		backupEngine.deleteCloudItems(selectedIds);
    }
	
	@Override
	protected final void onDeleteFinished(int res) {
		super.onDeleteFinished(res);
		// AdapterCache is cleared whatever the result, so no cached adapter data survives a delete
		// attempt.
		AdapterCache.getInstance().clearAll();
		if(res == 0) {
			ToastUtils.showShortResource(this, R.string.del_cloud_toast_finish);
			editMode = false;
			setDeleteState(1);
			// Rebuilds with isDelete true, so an emptied category is reported as the outcome of a
			// delete.
			refreshList(editMode, true);
		} else {
			setDeleteState(1);
			showDeleteError(res);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Leaves edit mode and clears the selection before teardown, so no selection state is left
		// in the adapter.
		if (adapter != null) {
			editMode = false;
			setEditMode(editMode, false);
			adapter.selectAll(false);
		}
		if (imageCache != null) {
			imageCache.clearCache();
			imageCache = null;
			// Only a hint to the garbage collector, made after the cached images are dropped.
			System.gc();
		}
		super.onDestroy();
	}
	
	/**
	 * vis is applied only on the non-animated path. When animation is true, the translate and
	 * alpha animations built for the list and the space bar handle the transition instead. Without
	 * an adapter, only the delete button, title area and bottom layout change.
	 */
	private void setEditMode(boolean editMode, boolean animation) {
		int vis;
		if (editMode) {
			showDeleteButton();
			vis = View.VISIBLE;
		} else {
			hideDeleteButton();
			vis = View.GONE;
		}
		updateSelection(editMode);
		if (adapter != null) {
			adapter.setEditMode(editMode);
			if (animation) {
				Animation ta =
					createTranslateAnimation(listView,spaceInfoLayout, editMode);
				Animation aa = createAlphaAnimation(spaceInfoLayout, editMode);
				listView.startAnimation(ta);
				spaceInfoLayout.startAnimation(aa);
			} else {
				spaceInfoLayout.setVisibility(vis);
			}
		}
		setBottomLayoutVisible(editMode);
	}
	
}
