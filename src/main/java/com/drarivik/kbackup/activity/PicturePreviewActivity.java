/*
 * Shows a package's pictures one page at a time, each with a select icon the user can toggle. The
 * caller passes in a base selection state and two lists of picture ids: ones explicitly checked
 * and ones explicitly cancelled. isPictureChecked combines these with each picture's own backed-up
 * or restored flag. Toggles update the two sets and also go to pictureManager. Pressing Back
 * returns both id lists to the caller. A broadcast for the same package resets the selection and
 * reloads the first page of pictures.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.BmKInfoc.TabShowStats;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.adapter.BasePictureDetailAdapter;
import com.drarivik.kbackup.aidl.Picture;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PicturePreviewActivity extends PreviewBaseActivity {

	/**
	 * True selects backup mode: page type 1 and the picture's backed-up flag. False selects
	 * restore mode: page type 2 and the restored flag.
	 */
	private boolean listType;
	/**
	 * Ids the user explicitly checked. setPictureChecked keeps this set and cancelledIds disjoint
	 * by adding an id to one and removing it from the other.
	 */
	private Set<Long> checkedIds;
	private Set<Long> cancelledIds;
	/**
	 * Base selection rule that isPictureChecked applies before it looks at the explicit id sets.
	 */
	private BasePictureDetailAdapter.CheckStatus checkStatus;

	private TextView nameView;
	private TextView sizeView;
	ImageView selectView;
	private android.content.BroadcastReceiver receiver;
	
	@Override
	protected final void readIntentExtras() {
		super.readIntentExtras();
		
		// Backup mode is the default when the extra is absent.
		listType = getIntent().getBooleanExtra("list_type", true);
		
		long[] chkIds = getIntent().getLongArrayExtra("extra_picture_check_id_list");
		long[] cnlIds = getIntent().getLongArrayExtra("extra_picture_cancel_id_list");
		// Both sets start from the caller's arrays and are sent back under the same keys by
		// finishWithResult, so the caller can pass them in again.
		checkedIds = toLongSet(chkIds);
		cancelledIds = toLongSet(cnlIds);
		
		// 1 = all checked, 2 = partly checked, 3 = none checked
		int checkType = getIntent().getIntExtra("extra_pocture_select_status", 2);
		switch (checkType) {
		case 3:
			checkStatus = BasePictureDetailAdapter.CheckStatus.NOT_CHECK;
			break;
		case 2:
			checkStatus = BasePictureDetailAdapter.CheckStatus.NOT_ALL_CHECK;
			break;
		case 1:
			checkStatus = BasePictureDetailAdapter.CheckStatus.ALL_CHECK;			
			break;
		// Unknown values fall back to the partly-checked rule, the same as the default of 2.
		default:
			checkStatus = BasePictureDetailAdapter.CheckStatus.NOT_ALL_CHECK;
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		receiver = new android.content.BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only broadcasts naming the package shown here trigger a reload. TextUtils.equals
				// also treats a missing extra as a plain mismatch.
				if(intent!=null && TextUtils.equals(intent.getStringExtra("extra_package_name"), packageName)){
					
					reloadPictures();
				}
			}
		};
		android.content.IntentFilter filter = null;
		filter = new android.content.IntentFilter("com.drarivik.kbackup.ACTION_PICTURE_DATA_CHANGED");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the field means unregisterReceiver runs at most once. Unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		if (null != receiver) {
			this.unregisterReceiver(receiver);
			receiver = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected final void initViews() {
        super.initViews();
        
        selectView = (ImageView)findViewById(R.id.select);
        selectView.setVisibility(View.VISIBLE);
        
        nameView = (TextView)findViewById(R.id.name);
        nameView.setVisibility(View.VISIBLE);
        
        sizeView = (TextView)findViewById(R.id.size);
        sizeView.setVisibility(View.VISIBLE);
        
        selectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Picture picture = getCurrentPicture();
				if (null != picture) {
					// The new state is the inverse of the effective state from isPictureChecked,
					// not just the picture's flag, so explicit overrides are respected.
					boolean checked = !isPictureChecked(picture);//图片选中状态反转 checked = true  false
					selectView.setImageResource(getCheckImageRes(checked));//更改显示状态
					setPictureChecked(picture, checked);
				}
			}
		});
    }
	
	@Override
	protected final void updateSelectImage() {
		super.updateSelectImage();
		
		Picture picture = getCurrentPicture();//获取View所对应的图片信息
		if (null != picture) {
			// Repaints the icon for the page now shown, so it follows the explicit sets rather
			// than whatever the view held before.
			boolean checked = isPictureChecked(picture);
			selectView.setImageResource(getCheckImageRes(checked));//初始化状态
		}
	}

	@Override
	protected final TextView getNameView() {
		return nameView;
	}

	@Override
	protected final TextView getSizeView() {
		return sizeView;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		// Back is routed through finishWithResult so the id lists reach the caller. All other keys
		// go to the default handling.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {			
			finishWithResult();
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected final void finishWithResult() {
		Intent data = new Intent();
		this.setResult(RESULT_OK, data);
		
		data.putExtra("extra_picture_check_id_list", toLongArray(checkedIds));
		data.putExtra("extra_picture_cancel_id_list", toLongArray(cancelledIds));
		
		finish();
	}
	
	/**
	 * Unboxes the elements in the set's iteration order, which HashSet leaves unspecified. An
	 * empty set gives a zero-length array.
	 */
	private static long[] toLongArray(Collection<Long> collection) {
		long[] res = new long[collection.size()];
		int i = 0;
		for (Long l : collection) {
			res[i] = l;
			i++;
		}
		return res;
	}
	
	@Override
	protected final List<Picture> loadPictures(int offset, int count) {
		int type = listType ? 1 : 2;
		return pictureManager.getPictureListPaged(packageName, type, offset, count);
	}
	
	/**
	 * The explicit sets override the base status, and the picture's own flag decides only when
	 * nothing else does. ALL_CHECK gives true unless the id is cancelled. NOT_CHECK gives true
	 * only for checked ids. NOT_ALL_CHECK prefers checked over cancelled. Example: NOT_ALL_CHECK,
	 * id 7 in neither set, backup mode, isBackedUp true, so resolver stays null and the result is
	 * true.
	 */
	protected final boolean isPictureChecked(Picture picture) {
		boolean result = false;

		long id = picture.getFileId();

		// calculate by check status & explicit config
		Boolean resolver = null;

		switch (checkStatus) {
		case ALL_CHECK:
			resolver = true;
			if (cancelledIds.contains(id)) {
				resolver = false;
			}
			break;

		case NOT_CHECK:
			if (checkedIds.contains(id)) {
				resolver = true;
			} else {
				resolver = false;
			}

			break;

		case NOT_ALL_CHECK:
			if (checkedIds.contains(id)) {
				resolver = true;
			} else if (cancelledIds.contains(id)) {
				resolver = false;
			}

			break;
		default:
			break;
		}

		if (null != resolver) {
			result = resolver;
		} else {
			// Reached only under NOT_ALL_CHECK (or an unlisted status) when the id is in neither
			// set.
			if (listType) {
				result = picture.isBackedUp();
			} else {
				result = picture.isRestored();
			}
		}

		return result;
	}
	
	protected final void setPictureChecked(Picture picture, boolean checked) {
		
		if (checked) {
			checkedIds.add(picture.getFileId());

			cancelledIds.remove(picture.getFileId());
		} else {
			checkedIds.remove(picture.getFileId());

			cancelledIds.add(picture.getFileId());
		}

		// Setting the picture's own flag too keeps the fallback in isPictureChecked in step with
		// the toggle.
		if (listType) {
			picture.setBackedUp(checked);
		} else {
			picture.setRestored(checked);
		}

		// Each toggle is sent on at once as a one-element id array, separately from the sets
		// returned on finish.
		pictureManager.checkIds(listType,
				new long[] { picture.getFileId() }, checked);
	}

	private static int getCheckImageRes(boolean checked) {
		return checked ? R.drawable.pic_dir_checkbox_selected
				: R.drawable.pic_dir_checkbox_unselected;
	}

	private static Set<Long> toLongSet(long[] array) {
		// Copying into a set drops duplicate ids.
		Set<Long> set = new HashSet<Long>();
		if (array.length != 0) {
			for (long l : array) {
				set.add(l);
			}
		}

		return set;
	}
	
	/**
	 * Discards all explicit choices and resets to NOT_ALL_CHECK. Each picture's check state then
	 * comes only from its own backed-up or restored flag.
	 */
	protected final void reloadPictures() {
		loadOffset = 0;
        currentIndex = 0;
        checkedIds = new HashSet<Long>();
        cancelledIds = new HashSet<Long>();
        checkStatus = BasePictureDetailAdapter.CheckStatus.NOT_ALL_CHECK;
        
        // Only the first 100 pictures are loaded here.
        pictures = loadPictures(0, 100);
        if (null != pictures && !pictures.isEmpty()) {
            pictureCount = pictures.size();
            lastIndex = pictureCount - 1;
            
            pagerAdapter = new PreviewPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);
            
            // The icon is refreshed before the pager moves back to index 0.
            updateSelectImage();
            viewPager.setCurrentItem(currentIndex);
        }
        else {
            // With nothing left to show, the activity closes and returns the now empty id lists.
            pictureCount = 0;
            lastIndex = 0;
            finishWithResult();
        }

	}
   @Override
	protected void onResume() {
		// The flag makes the tab-show report happen once rather than on every resume.
		if (!statsReported) {
			statsReported = true;
			TabShowStats.reportTabShow(34);
		}
		super.onResume();
	}
}
