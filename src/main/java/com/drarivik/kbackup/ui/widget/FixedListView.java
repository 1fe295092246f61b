/*
 * A ListView whose own touch handling always reports the event as unconsumed, so the list itself
 * neither scrolls nor handles item taps from touches.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class FixedListView extends ListView {

	public FixedListView(Context context) {
		super(context);

	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
