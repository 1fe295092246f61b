/*
 * Holds the row views shared by every child layout; subclasses add their own.
 */
package com.drarivik.kbackup.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class DetailViewHolder {
	public LinearLayout container;
	public CheckBox checkBox;
	public View clickArea;
	public View underline;
	
	protected DetailViewHolder() {
		
	}
}
