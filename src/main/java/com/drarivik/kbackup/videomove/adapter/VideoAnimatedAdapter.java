/*
 * Shows card views in a list and keeps them hidden until animation is enabled, then slides each
 * position up from the bottom of its parent once. A sparse boolean set records which positions
 * have already animated, so scrolling back does not replay the slide. disableAnimation stops any
 * new slides. Each card builds its own view, and the recycled view passed to getView is ignored.
 */
package com.drarivik.kbackup.videomove.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.drarivik.kbackup.adapter.BaseListAdapter;
import com.drarivik.kbackup.videomove.card.BaseCard;

import java.util.List;

/**
 * 带动画效果的Adapter
 */

public final class VideoAnimatedAdapter extends BaseListAdapter<BaseCard>
		implements AbsListView.RecyclerListener {
	/**
	 * Positions that have already slid in; they are shown without animating again.
	 */
	private final SparseBooleanArray selectedPositions = new SparseBooleanArray();
	private boolean animationEnabled = false;
	private boolean animationAllowed = true;
	protected ListView listView;

	public VideoAnimatedAdapter(Context paramContext, List<BaseCard> data) {
		super(paramContext, data);
	}

	public View getView(int index, View paramView, ViewGroup paramViewGroup) {
		BaseCard localBaseCard = (BaseCard) getItem(index);

		View localView = localBaseCard.getView(paramViewGroup);
		if (localView != null) {
			// Until enableAnimation runs, every returned card view is invisible.
			if (this.animationEnabled) {
				if ((this.selectedPositions.get(index) != false)
						|| (!animationAllowed)) {
					localView.setVisibility(View.VISIBLE);
				} else {
					localView.setVisibility(View.VISIBLE);
					Animation mAnimation = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
							TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
					// Later rows slide a little longer: index 0 takes 450 ms, index 3 takes 510
					// ms, and from index 5 on the 550 ms cap applies.
					int k = 450 + index * 20;
					int max = 550;
					if (k > max)
						k = max;
					mAnimation.setDuration(k);
					mAnimation.setInterpolator(new DecelerateInterpolator());
					localView.startAnimation(mAnimation);
					this.selectedPositions.put(index, true);
				}

			} else {
				localView.setVisibility(View.INVISIBLE);
			}
		}

		return localView;
	}

	public void setListView(ListView paramListView) {
		this.listView = paramListView;
	}

	public void enableAnimation() {
		this.animationEnabled = true;
		notifyDataSetChanged();
	}

	/**
	 * Only blocks future slides; it does not refresh the list, so views already bound stay as they
	 * are.
	 */
	public void disableAnimation() {
		this.animationAllowed = false;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null) {
			Object tag = view.getTag();
		}
	}
}
