package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link android.widget.ScrollView} that reports its scroll changes.
 * 
 * <p>You can add a listener to receive callbacks when the scroll position changes.</p>
 */
public class ObservableScrollView extends ScrollView {
	
	/**
	 * Receives the scroll changes of an {@link ObservableScrollView}.
	 * 
	 * @see ObservableScrollView#setScrollViewListener(ScrollViewListener)
	 */
	public interface ScrollViewListener {
		/**
		 * Called after the scroll position of the view has changed.
		 * @param scrollView
		 * @param x
		 * @param y
		 * @param oldx
		 * @param oldy
		 */
		void onScrollChanged(ObservableScrollView scrollView,
				int x, int y, int oldx, int oldy);
	}
	
	/**
	 * Only one listener is held at a time.
	 */
	private ScrollViewListener mScrollViewListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Put a listener to the view.
	 * 
	 * <p>The listener will receive callbacks when the scroll position changes.</p>
	 * 
	 * <p>Only one listener.</p>
	 * 
	 * @param listener the listener
	 */
	public void setScrollViewListener(ScrollViewListener listener) {
		// Replaces any previous listener. Null stops the callbacks.
		this.mScrollViewListener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so the listener sees the updated scroll state. The listener receives
		// the new position first and the old one after.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			mScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
