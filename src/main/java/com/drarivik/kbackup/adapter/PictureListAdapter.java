/*
 * Picture grid adapter that keeps selection in a PictureCheckHelper built from the current and
 * maximum counts and sizes. A group toggle, a single picture and select-all all follow one
 * pattern: the change is applied first, then the new checked size is passed to canSelectMore. A
 * true answer undoes the change; otherwise onCountsChanged reports the new count and bytes.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

/**
 * 图片选择列表的Adapter类
 *
 */
public final class PictureListAdapter extends PictureGridAdapter {
	protected PictureCheckHelper selector;
	private PictureSelectionListener listener2;
	private boolean useAltCheck;

	public PictureListAdapter(
		List<? extends PictureGroup2> groups, boolean showLocal, 
		boolean useAltCheck,
		long currentCount,
		long currentSize, 
		long maxCount,
		long maxSize, 
		PictureSelectionListener listener) {
		super(groups, showLocal);
		this.selector = new PictureCheckHelper(currentCount, currentSize, maxCount, maxSize, useAltCheck);
		this.listener2 = listener;
		this.useAltCheck = useAltCheck;
	}
	
	@Override
	protected final void onGroupCheck(int groupIndex) {
		PictureGroup2 group = getGroupItem(groupIndex);
		// The flag flips before the pictures change. On a veto it flips back and the opposite call
		// runs on the same list: a group just checked is unchecked again.
		group.checked = !group.checked;
		
		List<Picture> pictures = getGroupItem(groupIndex).pictures;
		if (group.checked) {
			selector.checkPictures(pictures);
		} else {
			selector.uncheckPictures(pictures);
		}
		
		selector.getCheckedCount();
		if (listener2.canSelectMore(selector.getCheckedSize())) {
			group.checked = !group.checked;
			List<Picture> pictures1 = getGroupItem(groupIndex).pictures;
			
			if (group.checked) {
				selector.checkPictures(pictures1);
			} else {
				selector.uncheckPictures(pictures1);
			}
		} else {
			listener2.onCountsChanged(selector.getCheckedCount(), selector.getCheckedSize());
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	protected final boolean isPictureChecked(Picture picture) {
        Boolean s = selector.isChecked(picture);
        // Null means no explicit choice has been made for the picture. Its state then comes from
        // isBackedUp when useAltCheck is set and from isRestored otherwise.
        return s != null ? s.booleanValue() : useAltCheck ? picture.isBackedUp() : picture.isRestored();
	}

	@Override
	protected final void onPictureCheck(Picture picture) {
		// The current state includes that fallback, so a picture preselected by its flag is
		// unchecked on the first tap.
		boolean needSelect = !isPictureChecked(picture);
		
		if (needSelect) {
			selector.checkPicture(picture);
		} else {
			selector.uncheckPicture(picture);
		}
		
		selector.getCheckedCount();
		if (listener2.canSelectMore(selector.getCheckedSize())) {
			if (!needSelect) {
				selector.checkPicture(picture);
			} else {
				selector.uncheckPicture(picture);
			}
		} else {
			listener2.onCountsChanged(selector.getCheckedCount(), selector.getCheckedSize());
		}
		
		notifyDataSetChanged();
	}

	public final void selectAll(boolean selectAll) {
		// The snapshot lets a veto restore the exact prior selection instead of reversing each
		// picture.
		selector.saveState();

		if (selectAll) {
			selector.selectAll();
		} else {
			selector.deselectAll();
		}

		selector.getCheckedCount();
		if (listener2.canSelectMore(selector.getCheckedSize())) {
			selector.restoreState();
		} else {
			listener2.onCountsChanged(selector.getCheckedCount(), selector.getCheckedSize());
		}

		notifyDataSetChanged();
	}

	public final CheckState getSelectionState() {
		return this.selector.getState();
	}

	/**
	 * 获取选择的个数
	 * @return 选择的个数
	 */
	public final long getSelectedCount() {
		return selector != null ? selector.getCheckedCount() : 0;
	}

	/**
	 * 获得选择的文件大小
	 * @return 选择的文件大小
	 */
	public final long getSelectedBytes() {
		return selector != null ? selector.getCheckedSize() : 0;
	}
}
