/*
 * Row holder for dictionary entries, adding name and shortcut text views.
 */
package com.drarivik.kbackup.adapter;

import android.widget.TextView;

/**
 * 用于显示字典界面中的item ViewHolder
 * 
 *
 */
public final class DictionaryViewHolder extends DetailViewHolder {
	public TextView nameView;
	public TextView shortcutView;

	protected DictionaryViewHolder() {
	}
}
