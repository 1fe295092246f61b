/*
 * Lists picture folders for the cloud screen. Each row shows a name, an icon and a preview strip,
 * and in detail mode a checkbox with the selected size and count. Selection is kept as a set of
 * folder keys and mirrored in each item's checked flag. recalcSelection sums count and size over
 * checked items, and toggleItem and selectAll report those sums to the PictureSelectionListener.
 * When the static compress switch is on and the engine is ready, the adapter asks the engine for
 * the camera folder's saving. In normal mode it then shows a slim tip on that row, which forwards
 * clicks to the PictureDirCallback.
 */
package com.drarivik.kbackup.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.aidl.CompressInfo;
import com.drarivik.kbackup.engine.KEngineWrapper;
import com.drarivik.kbackup.ui.widget.PictureCombineView;
import com.drarivik.kbackup.ui.widget.SlimTopView;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.SmallPhotoCache;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CloudPictureDirAdapter extends BasicAdapter<PictureDirItem> {

	/**
	 * The flag is static, so it applies to every instance. It is read only in the constructor and
	 * in refreshCompressInfo, so existing adapters change only after one of those runs.
	 */
	public static void setCompressEnabled(boolean enable){
		compressEnabled=enable;
	}
	
	private long selectedCount;
	private long selectedSize;
	private boolean showDetail;
	private ImageCache imageCache;
	/**
	 * Keys of selected folders; toggleItem, selectAll and syncSelection keep them in step with
	 * item.checked.
	 */
	private Set<String> selectedKeys;
	private PictureSelectionListener selectionListener;
	PictureDirCallback callback = null;
	private View.OnClickListener slimClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(callback != null){
				callback.onSlimClick();
			}			
		}
	};
	/**
	 * Saving reported by the engine for the camera folder; 0 hides the slim tip.
	 */
	private long compressSize = 0;

	public CloudPictureDirAdapter(List<PictureDirItem> list,
			boolean showDetail, PictureSelectionListener listener, PictureDirCallback callback) {
		super(KBackupApplication.mContext, list);
		this.showDetail = showDetail;
		imageCache = SmallPhotoCache.getInstance();
		selectedKeys = new HashSet<String>();
		selectionListener = listener;
		this.callback = callback;
		compressSize = 0;
		if(compressEnabled && KEngineWrapper.getInstance().isEngineOk()){
			// The saved size is read back from this same CompressInfo object after the engine
			// call.
			CompressInfo compressInfo = new CompressInfo(0, 0, 0);
			KEngineWrapper.getInstance().compressAndSend("camera", compressInfo);
			compressSize = compressInfo.getSavedSize();
		}
	}
	public boolean hasCompressSize(){
		return compressSize > 0;
	}

	public long getSelectedSize() {
		return selectedSize;
	}

	/**
	 * 获取已选数量
	 */
	public long getSelectedCount() {
		return selectedCount;
	}

	/**
	 * 打开或关闭详情模式
	 */
	public void setDetailMode(boolean detail) {
		showDetail = detail;
		notifyDataSetChanged();
	}

	static boolean compressEnabled = false;
	public void refreshCompressInfo(){
		compressSize = 0;
		if(compressEnabled && KEngineWrapper.getInstance().isEngineOk()){
			CompressInfo compressInfo = new CompressInfo(0, 0, 0);
			KEngineWrapper.getInstance().compressAndSend("camera", compressInfo);
			compressSize = compressInfo.getSavedSize();
		}
		notifyDataSetChanged();
	}
	/**
	 * 获取已选文件夹
	 */
	public String[] getSelectedKeys() {
		// Copies the set into an array in the HashSet's iteration order, which is unspecified. An
		// empty set yields a zero-length array.
		String[] keys;
		if (selectedKeys.isEmpty()) {
			keys = new String[0];
		} else {
			keys = new String[selectedKeys.size()];
			Iterator<String> iterator = selectedKeys.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				keys[i] = iterator.next();
				i++;
			}
		}

		return keys;
	}

	/**
	 * 删除无效的id
	 */
	public void removeUnavailableKeys() {
		if (!selectedKeys.isEmpty()) {
			List<String> removedKeys = new ArrayList<String>();
			for (String key : selectedKeys) {
				int index = KEngineWrapper.getInstance().getIntForPath(key);
				if (index == 0) {
					removedKeys.add(key);
				}
			}
			if (!removedKeys.isEmpty()) {
				// Removal waits until after the loop because removing from the set while iterating
				// over it would throw ConcurrentModificationException.
				selectedKeys.removeAll(removedKeys);
			}
		}
	}

	/**
	 * Sets each item's checked flag from the key set. It neither recomputes the totals nor
	 * redraws.
	 */
	public void syncSelection(List<PictureDirItem> list) {
		if (list != null && !list.isEmpty()) {
			for (PictureDirItem item : list) {
				item.checked = selectedKeys.contains(item.key);
			}
		}
	}

	/**
	 * 是否全选
	 * 
	 * @param selectAll
	 */
	public void selectAll(boolean selectAll) {
		// Clearing first makes select-all store exactly the current items' keys. Deselect leaves
		// the set empty.
		selectedKeys.clear();

		List<PictureDirItem> list = getItems();
		// With no items it returns before recalculating or notifying, so the stored totals stay as
		// they were.
		if (list == null || list.isEmpty())
			return;

		for (PictureDirItem item : list) {
			item.checked = selectAll;
			if (selectAll) {
				selectedKeys.add(item.key);
			}
		}

		recalcSelection();
		notifyDataSetChanged();
		selectionListener.onSelectionChanged(selectedCount, selectedSize);
	}

	/**
	 * 重新计算已选
	 */
	public void recalcSelection() {
		selectedCount = 0l;
		selectedSize = 0l;

		List<PictureDirItem> list = getItems();
		if (list == null || list.isEmpty())
			return;

		// Example: checked folders with counts 10 and 5 and sizes 2000 and 1000 give a selected
		// count of 15 and a size of 3000.
		for (PictureDirItem item : list) {
			if (item.checked) {
				selectedCount += item.count;
				selectedSize += item.size;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PictureDirItem item = getItem(position);
		PictureDirHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = getInflater();
			convertView = inflater.inflate(R.layout.picture_dir_child_item, parent, false);
			holder = new PictureDirHolder(this);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.detailText = (TextView) convertView.findViewById(R.id.title);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
			holder.pictureView = (PictureCombineView) convertView.findViewById(R.id.picture);
			holder.slimTipsText = (TextView) convertView.findViewById(R.id.tv_tips_for_slim);
			// Sizing happens only when a row is inflated, so recycled rows keep the height
			// computed then.
			configureCombineView(parent, holder.pictureView);
			convertView.setTag(holder);
		} else {
			holder = (PictureDirHolder) convertView.getTag();
		}

		bindItem(holder, item);

		return convertView;
	}

	private void configureCombineView(ViewGroup parent, PictureCombineView pictureCombine) {
		int itemSize = computeItemSize(parent);
		pictureCombine.setLevelLayoutHeight(itemSize);
		pictureCombine.setImageCache(imageCache);
		pictureCombine.setDefaultDrawable(R.drawable.icon_picture_default);
		pictureCombine.setImageFadeIn(true);
	}

	/**
	 * Splits the row width, minus padding on both sides and three dividers, into four cells, then
	 * adds one divider back. For example, width 1080, padding 16 and divider 8 give (1080 - 32 -
	 * 24) / 4 + 8 = 264. A parent not yet laid out reports width 0, so the screen width is used
	 * instead.
	 */
	private int computeItemSize(ViewGroup parent) {
		int itemSize;
		Resources resources = getContext().getResources();
		int width = parent.getWidth();
		if (width <= 0)
			width = DensityUtils.getScreenSize(getContext())[0];
		int divider= resources.getDimensionPixelSize(R.dimen.picture_dir_detail_item_divider);
		itemSize = (width - resources.getDimensionPixelSize(R.dimen.picture_dir_item_padding) * 2 - divider* (4 - 1)) / 4 + divider;
		return itemSize;
	}

	private void bindItem(PictureDirHolder holder, final PictureDirItem item) {
		holder.nameText.setText(item.name);
		holder.iconView.setImageDrawable(item.icon);
		holder.pictureView.setPictures(item.previews);
		if (showDetail) {
			holder.detailText.setVisibility(View.VISIBLE);
			holder.countText.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// Unchecked folders show zero size and 0 over the total, e.g. "size | 0/40"; checked
			// ones show their full size and count.
			long count = item.checked ? item.count : 0l;
			long size = item.checked ? item.size : 0l;
			StringBuilder builder = new StringBuilder();
			builder.append(FileSizeFormatter.formatSize(size)).append(" | ").append(count).append("/").append(item.count);
			holder.detailText.setText(builder);
			holder.checkBox.setImageResource(getCheckboxRes(item.checked));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleItem(item);
				}
			});
			holder.slimTipsText.setVisibility(View.GONE);
		} else {
			holder.countText.setVisibility(View.VISIBLE);
			holder.detailText.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.countText.setText(String.valueOf(item.count));
			// Clearing the listener stops a hidden checkbox in a recycled row from still toggling
			// its old item.
			holder.checkBox.setOnClickListener(null);
			// The tip shows only on the folder whose key is "camera", ignoring case, and only when
			// a saving was found.
			if(compressSize > 0 && item.key.equalsIgnoreCase("camera")){
				String size = SlimTopView.formatSize(compressSize);
				holder.slimTipsText.setText(KBackupApplication.mContext.getString(R.string.pic_slim_pop_for_cloud_pic, size));
				holder.slimTipsText.setVisibility(View.VISIBLE);
				holder.slimTipsText.setOnClickListener(slimClickListener);
			}else{
				holder.slimTipsText.setVisibility(View.GONE);
			}
		}
	}
	
	public void toggleItem(PictureDirItem item) {
		item.checked = !item.checked;
		if (item.checked) {
			selectedKeys.add(item.key);
		} else {
			selectedKeys.remove(item.key);
		}
		notifyDataSetChanged();
		// Totals are recomputed from the checked flags, and the listener then receives the new
		// sums.
		recalcSelection();
		selectionListener.onSelectionChanged(selectedCount, selectedSize);
	}

	private int getCheckboxRes(boolean checked) {
		return checked ? R.drawable.checkbox_item_selected : R.drawable.checkbox_item_unselected;
	}

	public void clearImageCache() {
		if (imageCache != null)
			imageCache.clear();
	}
}
