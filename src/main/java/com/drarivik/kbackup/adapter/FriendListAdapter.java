/*
 * Builds the rows of a flat friend list. Each row shows a checkbox icon from item.selected, the
 * name, the item's path in the e-mail line, and a photo loaded from its summary. Row views are
 * recycled through a FriendViewHolder kept in the view tag. The image cache is handed to an icon
 * view only when its row is first built, so rows built before setImageCache keep the earlier
 * value.
 */
package com.drarivik.kbackup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.activity.ListItem;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;
import com.drarivik.kbackup.ui.widget.networkimageview.ImageCache;
import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

import java.util.List;

/**
 * 好友列表适配器
 */
public final class FriendListAdapter extends BaseListAdapter<ListItem> {
	private ImageCache imageCache;

	/**
	 * 创建好友列表适配器
	 * @param context 上下文对象
	 * @param list 绑定的数据对象
	 */
	public FriendListAdapter(Context context, List<ListItem> list) {
		super(context, list);
	}
	
	/**
	 * 设置图片缓存管理器对象
	 * @param imageCache 图片缓存管理器对象
	 */
	public final void setImageCache(ImageCache imageCache) {
		this.imageCache = imageCache;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {		
		ListItem item = getItem(position);
		FriendViewHolder holder;
		
		if (convertView == null) {
			holder = new FriendViewHolder(this);
			// Passing the parent with false applies its layout params without attaching the view.
			convertView = getInflater().inflate(R.layout.friend_list_item, parent, false);
			
			holder.divider = convertView.findViewById(R.id.line);
			holder.emailView = (TextView) convertView.findViewById(R.id.tv_email);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.checkedView = (ImageView) convertView.findViewById(R.id.iv_checked);
			holder.iconView = (NetworkImageView) convertView.findViewById(R.id.iv_icon);
			holder.iconView.setDefaultDrawable(R.drawable.icon_contact_default);
			holder.iconView.setImageCache(imageCache);
			
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		
		// The divider is hidden above the first row only, and reset on every bind because rows are
		// recycled.
		if (position == 0) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		
		// The selection is drawn as an image only; this adapter handles no clicks itself.
		int checkedImageResId = item.selected ? R.drawable.checkbox_item_selected : R.drawable.checkbox_item_unselected;
		holder.checkedView.setImageResource(checkedImageResId);			
		holder.nameView.setText(item.name);
		holder.emailView.setText(item.path);	
			
        NetworkImageView iconView = holder.iconView;
		String path = item.summary;

		// A null or empty summary shows the default contact icon, which also clears any photo left
		// on a recycled row.
		if(TextUtils.isEmpty(path)) {
			iconView.setImageResource(R.drawable.icon_contact_default);
		} else {
	        
	        // Dimension values come back as floats in pixels and are truncated to int for the
	        // bitmap worker.
	        int width = (int)getContext().getResources().getDimension(R.dimen.contact_photo_width);
			int height = (int)getContext().getResources().getDimension(R.dimen.contact_photo_height);
			
			iconView.loadBitmap(path, new DetailBitmapWorker(path, width, height, false));
		}
		
		return convertView;
	}
}
