/*
 * Shows the pictures of one package as day-grouped, expandable lists and lets the user change
 * which of them are selected, then writes the selection back to the backup engine and returns a
 * result to the caller. onCreate reads counts, sizes and storage figures from the launching intent
 * and loads the first page. Further pages are fetched 100 at a time when the list is scrolled to
 * its end. Selection changes reported by the adapter refresh the cloud-space bar, bottom button
 * and title checkbox. A broadcast for the same package resets the paging state and reloads from
 * the engine.
 */
package com.drarivik.kbackup.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.CheckState;
import com.drarivik.kbackup.adapter.DatedPictureGroup;
import com.drarivik.kbackup.adapter.OnPictureCheckedListener;
import com.drarivik.kbackup.adapter.PictureListAdapter;
import com.drarivik.kbackup.adapter.PictureSelectionListener;
import com.drarivik.kbackup.aidl.Picture;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.config.BackupSettings;
import com.drarivik.kbackup.ui.widget.CloudSpaceInfoLayout;
import com.drarivik.kbackup.ui.widget.ParticularClickRegionButton;
import com.drarivik.kbackup.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PictureDirDetailActivity extends BaseActivity implements
		OnClickListener, OnPictureCheckedListener {

	private ExpandableListView listView;

	PictureListAdapter adapter;

	private com.drarivik.kbackup.adapter.PictureSelectionListener selectionListener;

	long totalCount;
	long selectCount;

	long totalSize;
	long selectSize;

	long freeStorage;
	
	/**
	 * Size added to the current selection size before it is shown in the cloud-space bar.
	 */
	private long extraSelectSize;

	private CheckBox titleCheckBox;
	private TextView titleCountText;
	private TextView titleCountText1;

	/**
	 * Set only by onSelectionChanged; when true, finishWithResult adds the package name to the
	 * returned intent.
	 */
	private boolean changed;

	private ParticularClickRegionButton bottomButton;
	private CloudSpaceInfoLayout cloudSpaceInfo;

	/** 图片所属包名，作为索引 */
	String packageName;

	/** 以下数据已经显示过的 */
	int offset = 0;
	/**
	 * A page shorter than this marks the end of the data.
	 */
	private int pageSize = 100;
	boolean endReached;

	/** 按照日期分组的图片的展示顺序 */
	private List<Long> dateKeys = new ArrayList<Long>();

	/** 查询得到的全部图片 */
	ArrayList<Picture> pictures = new ArrayList<Picture>();
	/** 查询得到的全部图片（id->image） */
	Map<Long, Picture> pictureById = new HashMap<Long, Picture>();
	/** 分组的图片，分页展示中可能变更包含的图片 */
	ArrayList<DatedPictureGroup> groups = new ArrayList<DatedPictureGroup>();

	boolean isBackup;
	BackupEngineClient engine;
	BackupSettings backupManager = BackupSettings
			.getInstance(KBackupApplication.mContext);
	private int status;

	private BroadcastReceiver dataChangeReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_dir_detail_activity);

		changed = false;
		engine = BackupEngineClient.getInstance();

		selectCount = getIntent().getLongExtra("extra_picture_select_count", 0);
		totalCount = getIntent().getLongExtra("extra_picture_total_count", 0);
		selectSize = getIntent().getLongExtra("extra_picture_select_size", 0);
		totalSize = getIntent().getLongExtra("extra_picture_total_size", 0);
		
		extraSelectSize = getIntent().getLongExtra("extra_picture_extra_select_size", 0);

		packageName = getIntent().getStringExtra("extra_package_name");
		isBackup = getIntent().getBooleanExtra("list_type", true);
		status = getIntent().getIntExtra("extra_picture_status", 1);

		// 没有传入总数时，从引擎重新统计
		if (totalCount <= 0) {
			int type = isBackup ? 1 : 2;
			totalCount = engine.getStatsByPackage(packageName, type)[0];
			totalSize = engine.getStatsByPackage(packageName, type)[1];
		}

		long available = getIntent().getLongExtra("extra_picture_available_storage_size", 0);
		long used = getIntent().getLongExtra("extra_picture_storage_used_size", 0);
		// Free space for restoring counts the already selected size as available, e.g. available
		// 1000, used 800, selected 100 gives 300; canSelectMore compares against this value.
		freeStorage = available - used + selectSize;

		listView = (ExpandableListView) findViewById(R.id.list_view);
		cloudSpaceInfo = (CloudSpaceInfoLayout) findViewById(R.id.cloud_space_info);
		titleCheckBox = (CheckBox) findViewById(R.id.title_check_box);
		titleCountText = (TextView) findViewById(R.id.title_text_count);
		titleCountText1 = (TextView) findViewById(R.id.title_text_count1);
		// 屏蔽分组的点击事件
		listView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				return true;
			}
		});

		listView.setEmptyView(findViewById(R.id.empty));

		String name = getIntent().getStringExtra("extra_picture_dir_name");
		TextView customTitle = (TextView) findViewById(R.id.custom_title_label);
		customTitle.setText(name);
		listView.setOnScrollListener(new LoadMoreScrollListener());

		findViewById(R.id.custom_title_btn_left).setOnClickListener(this);

		bottomButton = (ParticularClickRegionButton) findViewById(R.id.bottom_button);
		bottomButton.setOnClickListener(this);

		// The adapter is created inside loadPictures, so it must run before anything that touches
		// adapter.
		loadPictures();

		refreshCloudSpace();
		refreshBottomButton();

		updateTitle(selectCount, true, false);

		// Reacts only to broadcasts for this activity's package. It re-reads totals, finishes if
		// none remain, then clears all paging state and sets adapter to null so loadPictures
		// builds a new adapter from the fresh counts.
		dataChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null)
					return;
				String pkg = intent.getStringExtra("extra_package_name");
				if (!TextUtils.equals(pkg, packageName))
					return;

				int type = isBackup ? 1 : 2;
				long[] all = engine.getStatsByPackage(packageName, type);
				totalCount = all[0];
				totalSize = all[1];

				if (totalCount <= 0) {
					finishWithResult((Intent)null);
					return;
				}

				long[] select = engine.getStatsByPackages(
						new String[] {packageName}, type);
				selectCount = select[0];
				selectSize = select[1];

				pictures.clear();
				pictureById.clear();
				groups.clear();
				offset = 0;
				adapter = null;
				endReached = false;
				loadPictures();

				refreshCloudSpace();
				refreshBottomButton();

				updateTitle(selectCount, true, false);
			}
		};
		IntentFilter filter = new IntentFilter("com.drarivik.kbackup.ACTION_PICTURE_DATA_CHANGED");
		// Registered here and unregistered in onDestroy.
		registerReceiver(dataChangeReceiver, filter);

	}

	final void refreshCloudSpace() {
		if (isBackup) {
			updateCloudSpace(selectSize);
			cloudSpaceInfo.setVisibility(View.VISIBLE);
		} else {
			cloudSpaceInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * 更新底部按钮
	 */
	final void refreshBottomButton() {
		// The upgrade text and background appear only in backup mode when the cloud-space bar
		// reports its space is over; otherwise the plain OK button is shown.
		if (cloudSpaceInfo.isSpaceOver() && isBackup) {
			bottomButton.setText(R.string.detail_activity_upgrade_bottom_btn_text);
			bottomButton.setBackgroundResource(R.drawable.junk_bottom_btn_space_over_selector);
		} else {
			bottomButton.setText(R.string.btn_ok);
			bottomButton.setBackgroundResource(R.drawable.junk_bottom_btn_selector);
		}
	}

	private void updateCloudSpace(long content) {
		if (cloudSpaceInfo != null) {
			cloudSpaceInfo.update(true, extraSelectSize + content);
		}
	}

	/**
	 * Sets the title checkbox to one of three looks from count against totalCount: none, part or
	 * all selected, e.g. 3 of 10 is part selected. A count above the total matches no branch and
	 * leaves the checkbox as it was.
	 */
	private void updateTitle(long count, boolean selectAction,
			boolean updateDefaultText) {
		long content = totalCount;
		if (content > 0) {
			titleCheckBox.setVisibility(View.VISIBLE);
			titleCheckBox.setOnClickListener(this);

			if (count == 0) {
				titleCheckBox.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.title_checkbox_unselected), null,
						null, null);
				titleCheckBox.setChecked(false);
			} else if (count > 0 && count < content) {
				titleCheckBox.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.title_checkbox_part_selected), null,
						null, null);
				titleCheckBox.setChecked(false);
			} else if (count == content) {
				titleCheckBox.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.title_checkbox_selected), null, null,
						null);
				titleCheckBox.setChecked(true);
			}

			titleCountText.setText(count + "/" + content);
			titleCountText1.setText(count + "/" + content);

			setCountVisibility(true, titleCountText, titleCountText1);
		} else {
			titleCheckBox.setVisibility(View.GONE);
			titleCheckBox.setOnClickListener(null);
			titleCountText.setText(content + "");
			titleCountText1.setText(content + "");

			setCountVisibility(false, titleCountText, titleCountText1);
		}
	}

	/**
	 * Exactly one of the two views is visible: the first when enabled, the second otherwise.
	 */
	private static void setCountVisibility(boolean enabled, TextView first,
			TextView second) {
		first.setVisibility(enabled ? View.VISIBLE : View.GONE);
		second.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_label:
		case R.id.about_activity_custom_titile:
		case R.id.custom_title_btn_left:
			finishWithResult((Intent)null);
			break;
		case R.id.title_check_box:
			boolean isChecked = titleCheckBox.isChecked();
			// Passes the checkbox state after the click toggled it, so the adapter selects or
			// clears everything.
			adapter.selectAll(isChecked);
			adapter.notifyDataSetChanged();
			break;
		case R.id.bottom_button:
			// In backup mode with the space over, the button opens the expand-space page and does
			// not finish this activity.
			if (cloudSpaceInfo.isSpaceOver() && isBackup) {
				Intent intent1 = new Intent();
				intent1.putExtra("extra_intent", (byte) 4);
				// 记录点击时间
				intent1.putExtra("extra_intent_click_et", System.currentTimeMillis());
				intent1.setClass(PictureDirDetailActivity.this, ExpandSpaceWebActivity.class);
				startActivity(intent1);
			} else {
				// 处理结果，返回数据
				Intent data = new Intent();
				data.putExtra("extra_need_reload_picture_dir", true);

				CheckState state = adapter.getSelectionState();
				// 需要选中的
				long[] checkIdList = toIdArray(state.checkPictures);
				// 需要取消的
				long[] cancelIdList = toIdArray(state.cancelPictures);
				
				// The adapter state holds a base status plus deltas. NOT_CHECK clears the package
				// and re-checks the chosen ids; ALL_CHECK selects the package and unchecks the
				// cancelled ids; NOT_ALL_CHECK applies only the non-empty deltas. Every branch
				// finishes with the reload flag set.
				switch (state.status) {
					case NOT_CHECK:
						engine.unselectAllInPackage(isBackup, packageName);
						engine.checkIds(isBackup, checkIdList, true);
						finishWithResult(data);
						break;
					case ALL_CHECK:
						engine.selectAllInPackage(isBackup, packageName);
						engine.checkIds(isBackup, cancelIdList, false);
						finishWithResult(data);
						break;
					case NOT_ALL_CHECK:
						if (checkIdList.length > 0) {
							engine.checkIds(isBackup, checkIdList, true);
						}
						if (cancelIdList.length > 0) {
							engine.checkIds(isBackup, cancelIdList, false);
						}
						finishWithResult(data);
						break;
					default:
						finishWithResult(data);
						break;
				}
			}
		}
	}

	/**
	 * Copies file ids in iteration order; a null or empty collection gives an empty array, never
	 * null.
	 */
	private static long[] toIdArray(Collection<Picture> pictures) {
		long[] a;
		if (pictures == null || pictures.isEmpty()) {
			a = new long[0];
		} else {
			a = new long[pictures.size()];
			
			int index = 0;
			Iterator<Picture> iter = pictures.iterator();
			while (iter.hasNext()) {
				a[index] = iter.next().getFileId();
				index++;
			}
		}
		return a;
	}

	/**
	 * 将结果返回给上一个界面并关闭
	 */
	private void finishWithResult(Intent data) {
		if (data == null) {
			data = new Intent();
		}
		if (changed) {
			data.putExtra("extra_package_name", packageName);
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is consumed so that it also returns the result rather than plain finishing.
		case KeyEvent.KEYCODE_BACK:
			finishWithResult((Intent)null);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 201 is the request code used in onPictureChecked for the preview screen.
			if (requestCode == 201) {
				if (adapter != null) {
					long[] checkIdList = data.getLongArrayExtra("extra_picture_check_id_list");
					long[] cancelIdList = data.getLongArrayExtra("extra_picture_cancel_id_list");

					// The preview returns the full delta lists, so both sets are cleared and
					// rebuilt. Ids not found in pictureById, for example from pages not yet loaded
					// here, are skipped.
					adapter.getSelectionState().cancelPictures.clear();
					adapter.getSelectionState().checkPictures.clear();

					Picture image;
					if (cancelIdList != null && cancelIdList.length > 0) {
						for (long id : cancelIdList) {
							image = pictureById.get(id);
							if (image != null) {
								adapter.getSelectionState().cancelPictures.add(image);
							}
						}
					}
					if (checkIdList != null && checkIdList.length > 0) {
						for (long id : checkIdList) {
							image = pictureById.get(id);
							if (image != null) {
								adapter.getSelectionState().checkPictures.add(image);
							}
						}
					}
					// Recomputes counts from the adapter so the title and space bar match the
					// rebuilt deltas.
					onSelectionChanged(adapter.getSelectedCount(), adapter.getSelectedBytes());
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (dataChangeReceiver != null) {
			unregisterReceiver(dataChangeReceiver);
			dataChangeReceiver = null;
		}
		super.onDestroy();
	}

	private class LoadMoreScrollListener implements OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only once scrolling stops with the last row visible;
			// loadPictures itself returns early after the end is reached.
			if (OnScrollListener.SCROLL_STATE_IDLE == scrollState
					&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
				loadPictures();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
	}
	
	/**
	 * Fetches the next page at offset, indexes each picture by file id, and merges the page into
	 * the day groups. The adapter is built lazily on the first call with the counts and sizes held
	 * at that moment.
	 */
	final void loadPictures() {
		if (endReached)
			return;

		if (adapter == null) {
			selectionListener = new PictureSelectionListener() {
				@Override
				public void onCountsChanged(long selectCount, long selectSize) {
					onSelectionChanged(selectCount, selectSize);
				}
				@Override
				public boolean canSelectMore(long selectSize) {
					// Returns true only in restore mode when the given size exceeds freeStorage,
					// after showing a toast; in backup mode it is always false.
					boolean result = false;
					// 还原时空间不足，不允许继续加选
					if ((!isBackup) && (selectSize > freeStorage)) {
						Toast.makeText(PictureDirDetailActivity.this, R.string.toast_restore_storage_not_enough, Toast.LENGTH_SHORT).show();
						result = true;
					}
					return result;
				}
			};
			// The second argument is false only when status is 3.
			adapter = new PictureListAdapter(groups, status != 3, isBackup, selectCount, selectSize, totalCount, totalSize, selectionListener);
			adapter.setListener(this);
			listView.setAdapter(adapter);
		}

		List<Picture> list = engine.getPictureListPaged(packageName, status, offset, pageSize);
		final int getCount = list.size();

		offset += getCount;
		// A full page of 100 keeps paging open, so a total that is a multiple of 100 needs one
		// more call that returns an empty list.
		endReached = getCount != pageSize;

		if (!list.isEmpty()) {
			for (Picture p : list) {
				pictureById.put(p.getFileId(), p);
			}
			pictures.addAll(list);

			// dateKeys holds only this page's day keys, in first-seen order.
			dateKeys.clear();
			Map<Long, List<Picture>> cacheGroups = new HashMap<Long, List<Picture>>();
			for (Picture p : list) {
				// 按天对齐修改时间作为分组键
				long key = p.getModifiedTime() / 86400000L * 86400000L;
				List<Picture> line = cacheGroups.get(key);
				if (null == line) {
					line = new ArrayList<Picture>();
					cacheGroups.put(key, line);
					dateKeys.add(key);
				}
				line.add(p);
			}

			// When the page's first pictures share the day of the last shown group, they are
			// appended to that group instead of starting a duplicate group. Its key is dropped
			// from dateKeys only if it is the page's first key.
			if (!groups.isEmpty()) {
				DatedPictureGroup lastGroup = groups.get(groups.size() - 1);
				List<Picture> lastList = cacheGroups.remove(lastGroup.date);
				if (null != lastList) {
					lastGroup.addPictures(lastList);
					if (dateKeys.get(0) == lastGroup.date) {
						dateKeys.remove(0);
					}
				}
			}

			for (Long key : dateKeys) {
				List<Picture> cacheList = cacheGroups.get(key);
				if (!CollectionUtils.isCollectionEmpty(cacheList)) {
					DatedPictureGroup dateGroup = new DatedPictureGroup(key, cacheList);
					groups.add(dateGroup);
				}
			}
			adapter.notifyDataSetChanged();
			
			// 展开所有分组
			int groupCount = groups.size();
			// Re-expands every group after each page, including groups added by this page.
			for (int i = 0; i < groupCount; i++) {
				listView.expandGroup(i);
			}
		}
	}
	
	/**
	 * Called both from the adapter's listener and after the preview result.
	 */
	private void onSelectionChanged(long selectCount, long selectSize) {
		changed = true;
		updateCloudSpace(selectSize);
		refreshBottomButton();
		updateTitle(selectCount, true, false);
	}

	@Override
	public final void onPictureChecked(int position, Picture picture) {
		Intent i = new Intent(PictureDirDetailActivity.this, PicturePreviewActivity.class);
		i.putExtra("extra_picture_pistion", position);
		i.putExtra("extra_package_name", packageName);
		i.putExtra("extra_picture_total_size", pictures.size());
		i.putExtra("list_type", isBackup);

		long[] check = toIdArray(adapter.getSelectionState().checkPictures);
		long[] cancel = toIdArray(adapter.getSelectionState().cancelPictures);
		i.putExtra("extra_picture_check_id_list", check);
		i.putExtra("extra_picture_cancel_id_list", cancel);
		i.putExtra("extra_pocture_select_status", adapter.getSelectionState().status.getValue());

		startActivityForResult(i, 201);
	}
	
	@Override
	protected void onResume() {
		// Reports the tab show once per activity instance, on the first resume.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(33);
		}
		super.onResume();
	}
}
