package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.networkimageview.NetworkImageView;

/**
 * 好友列表ViewHolder
 */
public final class FriendViewHolder {
	public View divider; // 下划线
	public NetworkImageView iconView;
	public ImageView checkedView;
	public TextView nameView;
	public TextView emailView;
	
	/**
	 * The adapter this holder belongs to; null for InviteFriendAdapter's rows.
	 */
	final FriendListAdapter owner;
	
	/**
	 * @param owner 所属适配器
	 */
	public FriendViewHolder(FriendListAdapter owner) {
		this.owner = owner;
	}
}
