/*
 * Adds selection tracking to PictureDetailAdapter. A PictureSelection keeps explicit per-picture
 * choices plus running count and size, seeded from the totals passed to the constructor. Group
 * clicks, single-picture toggles and select-all each change that selection, redraw, and report the
 * new count and size to the PictureStatsListener.
 */
package com.drarivik.kbackup.adapter;

import com.drarivik.kbackup.aidl.Picture;

import java.util.List;

public class CloudPictureDetailAdapter extends PictureDetailAdapter {

	protected PictureSelection selection;
	private PictureStatsListener statsListener;
	private boolean useOriginalSize;
	
	public CloudPictureDetailAdapter(List<? extends PictureItem> list,
			boolean showLabel, long selectedCount, long selectedSize,
			PictureStatsListener statsListener) {
		super(list, showLabel);
		selection = new PictureSelection(selectedCount, selectedSize);
		this.statsListener = statsListener;
	}
	
	/**
	 * A group click flips the group's flag and adds or removes all of its pictures at once,
	 * overriding individual choices made inside it.
	 */
	@Override
	protected void onItemClicked(int position) {
		PictureItem item = getGroupItem(position);
		item.checked = !item.checked;
		List<Picture> list = getGroupItem(position).pictures;
		if(item.checked)
			selection.addPictures(list);
		else
			selection.removePictures(list);
		notifyDataSetChanged();

		statsListener.onSelectionChanged(selection.getSelectedCount(),
				selection.getSelectedSize());
	}
	
	/**
	 * An explicit choice in the selection wins. With none recorded, the picture's own
	 * original-size or default flag decides, so untouched pictures keep their preset state.
	 */
	@Override
	protected boolean isPictureChecked(Picture picture) {
		Boolean b = selection.getCheckState(picture);
		if(b == null)
			return useOriginalSize ? picture.isOriginalChecked() : picture.isDefaultChecked();
		else
			return b;
	}
	
	/**
	 * 是否全选
	 * 
	 * @param selectAll
	 */
	public void selectAll(boolean selectAll) {
		if (selectAll) {
			selection.selectAll();
		} else {
			selection.clear();
		}
		notifyDataSetChanged();
		statsListener.onSelectionChanged(selection.getSelectedCount(),
				selection.getSelectedSize());
	}
	
	/**
	 * 选中状态改变
	 * 
	 * @param picture
	 */
	@Override
	protected void onPictureSelected(Picture picture) {
		togglePicture(picture);
	}
	
	public void togglePicture(Picture picture) {
		// Toggles against the effective state from isPictureChecked. A picture checked by default
		// therefore becomes explicitly unchecked on the first tap.
		boolean b = !isPictureChecked(picture);
		if(b)
			selection.add(picture);
		else
			selection.remove(picture);

		notifyDataSetChanged();
		statsListener.onSelectionChanged(selection.getSelectedCount(),
				selection.getSelectedSize());
	}
	
	public CheckStatusInfo getSelectionSet() {
		return selection.getCheckStatusInfo();
	}

	public long getSelectedCount() {
		return selection.getSelectedCount();
	}

	/**
	 * Unlike selectAll, this neither redraws nor notifies the stats listener.
	 */
	public void clearSelection() {
		selection.clear();
	}
}
