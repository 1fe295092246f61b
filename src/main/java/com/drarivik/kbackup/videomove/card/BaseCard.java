/*
 * Base for list cards that each own one row view. getView inflates the subclass layout on the
 * first call, builds a holder through createHolder and stores it as the view's tag; later calls
 * reuse that view and read the holder back from the tag. bindHolder runs on every getView call, so
 * subclasses refresh their holder there.
 */
package com.drarivik.kbackup.videomove.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseCard {
	protected Context context;
	private View rootView;
	protected CardViewHolder holder;
	
	public BaseCard(Context context) {
		super();
		this.context = context;
	}
	
	protected abstract int getLayoutId();
	protected abstract CardViewHolder createHolder(View view);
	protected abstract void bindHolder(CardViewHolder holder);
	
	/**
	 * Called when the list moves the card's row to its scrap heap.
	 */
	public void onRecycle() {
	}

	protected final String getString(int strId) {
		return context.getString(strId);
	}
	
	protected final String getString(int strId, Object... args) {
		return context.getString(strId, args);
	}
	
	public final View getView(ViewGroup parent) {
		if (rootView == null) {
			// attachToRoot is false, so the parent only supplies layout parameters and the view is
			// not added to it here.
			rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
			holder = createHolder(rootView);
			rootView.setTag(holder);
		} else {
			holder = (CardViewHolder) rootView.getTag();
		}
		
		bindHolder(holder);
		return rootView;
	}
}
