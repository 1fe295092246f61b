/*
 * A ListView that only adds a package-visible mRecycleEnabled flag, initially true. Its two
 * constructors pass the inflation arguments unchanged to ListView.
 */
package com.drarivik.kbackup.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyAlertController$RecycleListView extends ListView {
	boolean mRecycleEnabled = true;

	public MyAlertController$RecycleListView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyAlertController$RecycleListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

}
