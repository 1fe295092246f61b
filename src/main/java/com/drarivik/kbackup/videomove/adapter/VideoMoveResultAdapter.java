/*
 * Feeds BaseCard items into a ListView, and each card builds its own row view. Rows stay invisible
 * until showItems turns display on. After that, each position slides up once, and its position is
 * recorded so it does not animate again. As a RecyclerListener, the adapter passes onRecycle to
 * the card found in a view's tag when that view goes to the scrap heap.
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

import com.drarivik.kbackup.adapter.BasicAdapter;
import com.drarivik.kbackup.videomove.card.BaseCard;

import java.util.List;

public class VideoMoveResultAdapter extends BasicAdapter<BaseCard> implements AbsListView.RecyclerListener {
    
    protected ListView listView;
    /**
     * Keyed by list position, not by card, so a position keeps its flag even if a different card
     * later lands there.
     */
    private final SparseBooleanArray animatedItems = new SparseBooleanArray();
	private boolean animationEnabled = false;
	private boolean animateNewItems = true;
	
    public VideoMoveResultAdapter(Context context, List<BaseCard> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = getItemView(position, convertView, parent);
        if (item != null) {
            if (animationEnabled) {
                if (!animatedItems.get(position) && animateNewItems) {
                    item.setVisibility(View.VISIBLE);
                    // Slide in from below; later positions take longer, capped at 550ms
                    Animation animation = new TranslateAnimation(
                    		Animation.RELATIVE_TO_SELF, 0.0f,
                    		Animation.RELATIVE_TO_SELF, 0.0f,
                    		Animation.RELATIVE_TO_SELF, 1.0f,
                    		Animation.RELATIVE_TO_SELF,0.0f);
                    // For example, position 0 runs 450ms, position 3 runs 510ms, and position 10
                    // gives 650ms, which the next line caps to 550ms.
                    int animateTime = 450 + position*20;
                    animateTime = animateTime > 550 ? 550 : animateTime;
                    animation.setDuration(animateTime);
                    animation.setInterpolator(new DecelerateInterpolator());
                    item.startAnimation(animation);
                    animatedItems.put(position, true);
                } else {
                    item.setVisibility(View.VISIBLE);
                }
            }else{
				// Before showItems is called, rows are still laid out but stay hidden.
				item.setVisibility(View.INVISIBLE);
			}
        }
        return item;
    }
    
    private View getItemView(int position, View convertView, ViewGroup parent) {
        BaseCard item = getItem(position);
        // The row view comes from the card itself, built against the parent.
        return item.getView(parent);
    }

    public void setListView(final ListView listView) {
        this.listView = listView;
    }

	public void showItems(){
		animationEnabled = true;
		// Makes the list call getView again, so rows already on screen become visible and animate.
		notifyDataSetChanged();
	}
	
	public void disableNewItemAnimation(){
		// Positions that have not animated yet will now just appear; flags already set stay.
		animateNewItems = false;
	}

	@Override
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            // Only views tagged with a BaseCard are passed on for recycling. Other views are
            // ignored.
            Object cardViewTag = view.getTag();
            if (cardViewTag instanceof BaseCard) {
               ((BaseCard)cardViewTag).onRecycle();
            }
        }
    }
}
